package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for all templates.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public abstract class Template extends Item {

    @Deprecated
    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    private Map<String, Object> extras = null;

    /**
     * Create a Template for deserialization.
     */
    protected Template() {
    }

    /**
     * Create a new template from a {@link Builder}.
     *
     * @param builder Builder for the template's base content
     */
    Template(final Builder<? extends Template, ? extends Builder> builder) {
        super(builder);
        this.extras = builder.extras != null ? Collections.unmodifiableMap(
                new LinkedHashMap<>(builder.extras)) : null;
    }

    /**
     * Create a copy of a template.
     *
     * @param template Template to copy
     */
    Template(final Template template) {
        super(template);
        this.extras = template.extras != null ? Collections.unmodifiableMap(
                new HashMap<>(template.getExtras())) : null;
    }

    /**
     * Get a background path for this template. The first image in the template's images is
     * used to determine the background path through the image's
     * {@link ImageItem#getBackgroundImagePath()}. If it is not set, or if the first image does
     * not exist, the method returns null.
     *
     * @return Path of the template's background image, or <code>null</code>
     */
    public String getBackgroundImagePath() {
        final List<? extends ImageItem> images = getImages();
        if (images != null && images.size() > 0) {
            final ImageItem topImage = images.get(0);
            if (topImage != null) {
                if (topImage.getBackgroundImagePath() != null) {
                    return topImage.getBackgroundImagePath();
                }
            }
        }
        return null;
    }

    /**
     * Get a fallback background path for this template. By default, the first image in the
     * template's images is used to determine the background path through the image's
     * {@link ImageItem#getFallbackBackgroundImagePath()} or large path (via
     * {@link ImageItem#getLargeImagePath()}), or its
     * {@link ImageItem#getLargeImageLocation()}
     * is used. If none of these exist, or if the first image does not exist, the method returns null.
     *
     * @return Path for the template's fallback background image, or <code>null</code>
     */
    public String getFallbackBackgroundImagePath() {
        final List<? extends ImageItem> images = getImages();
        if (images != null && images.size() > 0) {
            final ImageItem topImage = images.get(0);
            if (topImage != null) {
                if (topImage.getFallbackBackgroundImagePath() != null) {
                    return topImage.getFallbackBackgroundImagePath();
                } else {
                    return getLargePath(topImage);
                }
            }
        }
        return null;
    }

    private String getLargePath(final ImageItem topImage) {
        final String largeImagePath = topImage.getLargeImagePath();
        if (largeImagePath != null) {
            return largeImagePath;
        } else {
            final ImageItem.Location largeImageLocation = topImage.getLargeImageLocation();
            if (largeImageLocation != null) {
                if (largeImageLocation.getLocalPath() != null) {
                    return largeImageLocation.getLocalPath();
                }
                if (largeImageLocation.getRemotePath() != null) {
                    return largeImageLocation.getRemotePath();
                }
            }
        }
        return null;
    }

    /**
     * Get a scale type for this template's background. By default, the first image in the
     * template's images is used to determine the background scale type via the image's
     * {@link ImageItem#getBackgroundScaleType()}. Otherwise, <code>SCALE_DOWN_IF_LARGE</code> will
     * be returned.
     *
     * @return ImageItem scale type for the template's background content
     */
    public ImageItem.ScaleType getBackgroundScaleType() {
        final List<? extends ImageItem> images = getImages();
        if (images != null && images.size() > 0) {
            final ImageItem topImage = images.get(0);
            if (topImage != null) {
                final ImageItem.ScaleType topScaleType = topImage.getBackgroundScaleType();
                if (topScaleType != null) {
                    return topScaleType;
                }
            }
        }

        return ImageItem.ScaleType.SCALE_DOWN_IF_LARGE;
    }

    /**
     * Get the template's available images. If there are no images, the method
     * should return an empty list or <code>null</code>.
     *
     * @return Template's images, or an empty list or <code>null</code> if there aren't any
     */
    public abstract List<? extends ImageItem> getImages();

    /**
     * Get an extra property value.
     *
     * @param key Property key
     * @return Extra property value, or <code>null</code> if not found
     */
    public Object getExtra(final String key) {
        return extras != null ? extras.get(key) : null;
    }

    /**
     * Get extra properties for this template.
     *
     * @return Extra properties for this template
     */
    public Map<String, Object> getExtras() {
        return extras == null ? Collections.<String, Object>emptyMap() : extras;
    }

    @Override
    public abstract Template copy();

    /**
     * Get the number of items available in this template. Where content does not consist of
     * items, the item count should be zero.
     *
     * @return Number of items in the template
     *
     * @see Item
     */
    public abstract int getItemCount();

    /**
     * @return Template's header, or <code>null</code> if none exists
     */
    public String getHeader() {
        return null;
    }

    /**
     * @return Template's footer, or <code>null</code> if none exists
     */
    public TextItem getFooter() {
        return null;
    }

    /**
     * Remove an item from this template. If the item is an unmodifiable part of the template,
     * <code>false</code> will be returned.
     *
     * @param item Item to remove
     * @return <code>true</code> if the item was removed, <code>false</code> otherwise
     */
    public abstract boolean removeItem(Item item);

    public abstract int getTemplateId();

    /**
     * Builder for a {@link Template} object.
     *
     * @param <T> Class of the object to construct
     * @param <B> Class of the object's builder
     */
    public abstract static class Builder<
            T extends Template,
            B extends Builder>
            extends Item.Builder<T, B> {
        private final Map<String, Object> extras = new LinkedHashMap<String, Object>();

        /**
         * Add an extra parameter to the template.
         *
         * @param key   Extra parameter name
         * @param value Extra parameter value
         * @return This builder
         */
        public B withExtra(final String key, final Object value) {
            extras.put(key, value);
            return getBuilder();
        }

        /**
         * Add extra parameters to the template. A <code>null</code> map has no effect.
         *
         * @param values Extra parameters to add
         * @return This builder
         */
        public B withExtras(final Map<String, Object> values) {
            if (values != null) {
                this.extras.putAll(values);
            }
            return getBuilder();
        }

        /**
         * Set the extra parameters. Any existing extra parameters will be erased, and
         * only the passed in values will remain. A <code>null</code> map will clear existing
         * parameters.
         *
         * @param values Extra parameters to set
         * @return This builder
         */
        public B setExtras(final Map<String, Object> values) {
            this.extras.clear();
            return withExtras(values);
        }

        /**
         * Clear all existing extra parameters.
         *
         * @return This builder
         */
        public B clearExtras() {
            return setExtras(null);
        }
    }
}
