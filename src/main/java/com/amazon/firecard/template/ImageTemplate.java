package com.amazon.firecard.template;

import java.util.List;

/**
 * Template for containing a collection of images.
 *
 * <p>
 * Instances are intended to be immutable, and should be created using the {@link
 * ImageTemplate.Builder}.
 */
public class ImageTemplate extends BaseItemTemplate<ImageItem>
{
    /*
     *
     * C O N S T R U C T O R S
     *
     */

    /**
     * Constructor meant exclusively for deserialization.
     */
    protected ImageTemplate()
    {
        super();
    }

    /**
     * Creates a new instance.
     *
     * @param builder
     *            The builder that contains the init vars.
     */
    ImageTemplate(Builder builder)
    {
        super(builder);
    }

    /**
     * Copy constructor.
     *
     * @param other
     *            Template to make a copy of.
     */
    ImageTemplate(ImageTemplate other) {
        super(other);
    }

    @Override
    public Template copy() {
        return new ImageTemplate(this);
    }


    /*
     *
     * G E T T E R S
     *
     */

    /**
     * Gets the images in this template. Same as getItems().
     *
     * @return a list of all {@link ImageItem}s in this template.
     */
    @Override
    public List<? extends ImageItem> getImages()
    {
        return getItems();
    }



    /*
     *
     * B U I L D E R
     *
     */

    /**
     * Base template builder for containing collections of ImageItems.
     *
     * @param <T> The Template type for this builder, as opposed to a builder for another type of Template.
     * @param <B> Builder type for instantiating sub-class builders.
     */
    public static abstract class Builder<T extends ImageTemplate, B extends Builder>
                                  extends BaseItemTemplate.Builder<T, ImageItem, B>
    {
        /**
         * Creates builder with a list of Image items.
         * @param templateId The integer identifier of the template being built by this builder.
         * @param items The items to put into the template.
         */
        public Builder(int templateId, List<ImageItem> items)
        {
            super(templateId, items);
        }
    }
}
