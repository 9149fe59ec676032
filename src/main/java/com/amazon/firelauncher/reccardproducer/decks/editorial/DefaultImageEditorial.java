/*
 * Reads an image editorial from a widget's metadata map: the main image URL and its description
 * become an ImageItem that carries the editorial action, and separate lookups give the main and
 * logo image locations and a parsed background color. Each getter reads the map again on every
 * call, so nothing is cached, and missing or unusable values come back as null rather than as an
 * error.
 */
package com.amazon.firelauncher.reccardproducer.decks.editorial;

import android.graphics.Color;
import android.util.Log;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.ImageItem.Location;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

@SuppressWarnings({"PMD.ConstantNamingConvention"})
class DefaultImageEditorial implements ImageEditorial {
    // Metadata key for the main image URL, shared by getEditorialItem and getMainImageLocation so
    // both read the same entry.
    private static final String KEY_ASSET_URL = "assetUrl";
    private static final String TAG = FireLog.getTag(DefaultImageEditorial.class);

    private final RecommendationsWidget widget;
    private final Action editorialAction;

    DefaultImageEditorial(RecommendationsWidget widget, Action editorialAction) {
        this.widget = widget;
        this.editorialAction = editorialAction;
    }

    @Override
    public ImageItem getEditorialItem() throws ValidationException {
        // Values are cast to String, so a metadata entry of another type throws ClassCastException
        // here instead of returning null.
        String imageUrl = (String) widget.getMetadataMap().get(KEY_ASSET_URL);
        String imageContentDescription = (String) widget.getMetadataMap().get("assetDescription");

        if (imageUrl == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Return null since imageUrl is null");
            }

            return null;
        } else if (imageUrl.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Return null since imageUrl is empty");
            }

            return null;
        }

        // Only a null description is rejected; an empty description still reaches the builder.
        if (imageContentDescription == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Return null since imageContentDescription is null");
            }

            return null;
        }

        return new ImageItem.Builder(imageUrl, imageContentDescription)
                .withPrimaryAction(editorialAction)
                .build();
    }

    @Override
    public Location getMainImageLocation() {
        return getImageLocation(KEY_ASSET_URL);
    }

    @Override
    public Location getLogoImageLocation() {
        return getImageLocation("logoUrl");
    }

    @Override
    public Integer getBackgroundColor() {
        // Color.parseColor accepts forms such as "#RRGGBB", so "#FF0000" yields 0xFFFF0000, while
        // a string it cannot parse is caught below and reported as null.
        String backgroundColor = (String) widget.getMetadataMap().get("bgColor");
        if (backgroundColor == null) {
            return null;
        } else {
            try {
                return Color.parseColor(backgroundColor);
            } catch (Exception e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("%s is not a valid color string, unable to return background color", backgroundColor));
                }

                return null;
            }
        }
    }

    // An empty string counts as missing, so both location getters return null for "" as well as
    // for an absent key.
    private Location getImageLocation(String key) {
        String mainImageLocationString = (String) widget.getMetadataMap().get(key);
        if (mainImageLocationString != null && !mainImageLocationString.isEmpty()) {
            return Location.from(mainImageLocationString).build();
        }

        return null;
    }
}
