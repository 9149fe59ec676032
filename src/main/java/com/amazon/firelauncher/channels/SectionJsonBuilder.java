package com.amazon.firelauncher.channels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads back the JSON written by {@link LibraryParentSectionInfo#asJsonObject()}.
 */
public final class SectionJsonBuilder {
    private SectionJsonBuilder() {
    }

    /**
     * @param json one section as a JSON object string
     * @return the section
     * @throws JSONException if the string is not an object or has no producer id
     */
    public static LibraryParentSectionInfo parseToSectionInfo(final String json) throws JSONException {
        final JSONObject object = new JSONObject(json);
        final String producerId = object.getString(LibraryParentSectionInfo.KEY_PRODUCER_ID);
        final String cardId = object.has(LibraryParentSectionInfo.KEY_CARD_ID)
                ? object.getString(LibraryParentSectionInfo.KEY_CARD_ID) : null;
        return new LibraryParentSectionInfo(
                producerId,
                cardId,
                object.optString(LibraryParentSectionInfo.KEY_LABEL, producerId),
                object.optInt(LibraryParentSectionInfo.KEY_ICON_RESOURCE, 0));
    }
}
