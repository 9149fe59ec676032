/*
 * Combines text and image editorial data from one widget. The title, the subtitle and the tertiary
 * metadata text each become a TextItem, tinted by an optional color entry, while every image and
 * background query is delegated to an ImageEditorial. The short constructor builds a
 * DefaultImageEditorial over the same widget and action, so the text and the image share one data
 * source and one click action.
 */
package com.amazon.firelauncher.reccardproducer.decks.editorial;

import android.graphics.Color;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.ImageItem.Location;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.kindle.p13n.model.RecommendationsWidget;

@SuppressWarnings({"PMD.ConstantNamingConvention"})
class DefaultTextualImageEditorial implements TextualImageEditorial {
    private final RecommendationsWidget widget;
    private final ImageEditorial imageEditorial;
    private final Action editorialAction;

    DefaultTextualImageEditorial(RecommendationsWidget widget, Action editorialAction) {
        this(widget, new DefaultImageEditorial(widget, editorialAction), editorialAction);
    }

    // Accepts any ImageEditorial, which then answers all image and background queries for this
    // instance.
    DefaultTextualImageEditorial(RecommendationsWidget widget, ImageEditorial imageEditorial, Action editorialAction) {
        this.widget = widget;
        this.imageEditorial = imageEditorial;
        this.editorialAction = editorialAction;
    }


    @Override
    public TextItem primaryText() throws ValidationException {
        return getTextItem(widget.getTitle(), (String) widget.getMetadataMap().get("primaryTextColor"));
    }

    @Override
    public TextItem secondaryText() throws ValidationException {
        return getTextItem(widget.getSubtitle(), (String) widget.getMetadataMap().get("secondaryTextColor"));
    }

    @Override
    public TextItem tertiaryText() throws ValidationException {
        return getTextItem((String) widget.getMetadataMap().get("tertiaryText"), (String) widget.getMetadataMap().get("tertiaryTextColor"));
    }

    @Override
    public Integer getBackgroundColor() {
        return imageEditorial.getBackgroundColor();
    }

    @Override
    public ImageItem getEditorialItem() throws ValidationException {
        return imageEditorial.getEditorialItem();
    }

    @Override
    public Location getMainImageLocation() {
        return imageEditorial.getMainImageLocation();
    }

    @Override
    public Location getLogoImageLocation() {
        return imageEditorial.getLogoImageLocation();
    }

    // Returns null for null text, so an absent title, subtitle or tertiary text leaves that slot
    // empty; empty text is still built into a TextItem.
    private TextItem getTextItem(String text, String colorString) throws ValidationException {
        if (text == null) {
            return null;
        }

        TextItem.Builder builder = new TextItem.Builder(text).withPrimaryAction(editorialAction);
        if (colorString != null) {
            // A bad color string is ignored and the text is built without color.
            try {
                // Only IllegalArgumentException is caught, which is what Color.parseColor throws
                // for an unknown color; unlike DefaultImageEditorial, nothing is logged here.
                builder.withColorSpan(0, Color.parseColor(colorString));
            } catch (IllegalArgumentException e) {
                // Leave the text uncolored.
            }
        }

        return builder.build();
    }
}
