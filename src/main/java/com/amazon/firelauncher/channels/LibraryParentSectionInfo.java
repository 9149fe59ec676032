package com.amazon.firelauncher.channels;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

/**
 * A Library section as its producer declares it: the producer package, an optional card id, the
 * label shown in the section list and the id of the icon resource inside the producer package.
 * Sections are saved as JSON objects (see {@link #asJsonObject()} and {@link SectionJsonBuilder}).
 */
public final class LibraryParentSectionInfo {
    static final String KEY_PRODUCER_ID = "producerId";
    static final String KEY_CARD_ID = "cardId";
    static final String KEY_LABEL = "label";
    static final String KEY_ICON_RESOURCE = "iconResource";

    private final String producerId;
    private final String cardId;
    private final String label;
    private final int iconResource;

    LibraryParentSectionInfo(final String producerId, final String cardId, final String label, final int iconResource) {
        this.producerId = producerId;
        this.cardId = cardId;
        this.label = label;
        this.iconResource = iconResource;
    }

    /**
     * Builds the sections of an installed producer package: one section labelled and iconed like
     * the package's application.
     *
     * @throws PackageManager.NameNotFoundException if the package is not installed
     */
    public static Map<SectionId, LibraryParentSectionInfo> create(final Context context, final String producerId)
            throws PackageManager.NameNotFoundException {
        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(producerId, 0);
        final CharSequence label = packageManager.getApplicationLabel(applicationInfo);
        final LibraryParentSectionInfo info = new Builder(
                producerId, label != null ? label.toString() : producerId, applicationInfo.icon).build();
        return Collections.singletonMap(info.getSectionIdentifier(), info);
    }

    public String getProducerId() {
        return producerId;
    }

    public String getCardId() {
        return cardId;
    }

    public String getLabel() {
        return label;
    }

    public int getIconResource() {
        return iconResource;
    }

    public SectionId getSectionIdentifier() {
        return new SectionId(producerId, cardId);
    }

    /**
     * @return the section as a JSON object; a null card id is left out
     */
    public JSONObject asJsonObject() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(KEY_PRODUCER_ID, producerId);
        if (cardId != null) {
            json.put(KEY_CARD_ID, cardId);
        }
        json.put(KEY_LABEL, label);
        json.put(KEY_ICON_RESOURCE, iconResource);
        return json;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LibraryParentSectionInfo)) {
            return false;
        }
        final LibraryParentSectionInfo other = (LibraryParentSectionInfo) o;
        return iconResource == other.iconResource
                && Objects.equals(producerId, other.producerId)
                && Objects.equals(cardId, other.cardId)
                && Objects.equals(label, other.label);
    }

    @Override
    public int hashCode() {
        return Objects.hash(producerId, cardId, label, iconResource);
    }

    @Override
    public String toString() {
        return "LibraryParentSectionInfo{producerId=" + producerId + ", cardId=" + cardId
                + ", label=" + label + ", iconResource=" + iconResource + "}";
    }

    /**
     * Builds a section of a producer with no card id.
     */
    public static final class Builder {
        private final String producerId;
        private final String label;
        private final int iconResource;

        public Builder(final String producerId, final String label, final int iconResource) {
            this.producerId = producerId;
            this.label = label;
            this.iconResource = iconResource;
        }

        /**
         * @throws IllegalArgumentException if the producer id is null or empty
         */
        public LibraryParentSectionInfo build() {
            if (producerId == null || producerId.isEmpty()) {
                throw new IllegalArgumentException("A library section needs a producer id");
            }
            return new LibraryParentSectionInfo(producerId, null, label, iconResource);
        }
    }
}
