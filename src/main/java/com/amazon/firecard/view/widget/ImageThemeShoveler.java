package com.amazon.firecard.view.widget;

import android.os.Parcelable;

import com.amazon.firecard.template.ImageItem;

/**
 * For views who hold an ImageTheme that distinguishes them. This is passed between surfaces as
 * a means of communication between helper classes and surfaces.
 */
public interface ImageThemeShoveler {
    /**
     * The calling shoveler is passed in, so one listener can serve several shovelers. The theme
     * and fallback theme arrive together so both can be applied at once.
     */
    interface ImageChangeListener {
        void onImageChanged(ImageThemeShoveler shoveler,
                            ImageTheme newImageTheme, ImageTheme newFallbackAssetImageTheme);
    }

    /**
     * A shover may be driven from multiple sources. A shover uses this method to capture the
     * latest image theme. The shover must notify its listeners if this value changes.
     *
     * @return The latest submitted image theme.
     */
    ImageTheme getCurrentImageTheme();

    /**
     * A shover may be driven from multiple sources, but the image theme shown should fall back
     * to a consistent asset. The surface knows from contextual information where its fall back asset
     * is stored. This method gives helper classes a consistent method of retrieving the latest fall
     * back image theme provided by the encompassing surface.
     * @return Image theme of the most recent fall back asset image.
     */
    ImageTheme getCurrentFallbackImageTheme();

    /**
     * If the image theme changes, the system must be able to detect the change, and allow the view
     * to react to the change.
     *
     * @param listener The image listener to notify on image theme changes.
     */
    void addImageChangeListener(ImageChangeListener listener);

    /**
     * Removes an image theme listener.
     * @param listener The listener to remove.
     */
    void removeImageChangeListener(ImageChangeListener listener);

    /**
     * Defines an object that holds pointer to an image shover. Utilities can use this interface to
     * find the nearest shover and use it.
     */
    public interface Surface {
        /**
         * Utilities look up the shoveler through this interface instead of depending on the
         * concrete view that owns it.
         */
        ImageThemeShoveler getImageShoveler();
    }

    /**
     * A container for persisting all the data regarding an image theme for retainer views.
     */
    public interface ImageTheme extends Parcelable {

        /**
         * @return Overlay alpha value of the image.
         */
        Integer getOverlayAlpha();

        /**
         * @return Path to the saved image
         */
        String getImagePath();

        /** @return The scaling type of the image */
        ImageItem.ScaleType getScaleType();

    }
}
