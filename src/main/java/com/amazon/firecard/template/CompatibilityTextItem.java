package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;

/**
 * Abstract class that handles deserialization of the collapsed text item.
 *
 * This class bridges old deserialized data with the new format, while providing access to the
 * collapsed data.
 *
 * Classes utilizing this abstract class must define the {@code getDeserializedString} and
 * {@code getDeserializedTextItem} methods, which grab data directly from the object, deserialized
 * from the incoming JSON.
 */
abstract class CompatibilityTextItem {
    private TextItem collapsedTextItem;
    private volatile boolean initialized;

    /**
     * Retrieve a collapsed {@link TextItem} representing combination of the
     * {@link #getDeserializedTextItem} and {@link #getDeserializedString} methods. The collapsed
     * {@link TextItem} will be the object from the {@code getDeserializedTextItem} method
     * if it is non null. Otherwise, it will attempt to build one from the string based textual content
     * from {@code getDeserializedString}.
     *
     * @return a {@link TextItem} object.
     */
    public TextItem getCollapsedTextItem() {
        if (!initialized) {
            synchronized (this) {
                if (!initialized) {
                    String textualContent = getDeserializedString();
                    TextItem deserializedTextItem = getDeserializedTextItem();
                    if (deserializedTextItem != null) {
                        collapsedTextItem = deserializedTextItem;
                    } else if (textualContent != null) {
                        try {
                            collapsedTextItem = new TextItem.Builder(textualContent).build();
                        } catch (ValidationException e) {
                            collapsedTextItem = null;
                        }
                    }

                    initialized = true;
                }
            }
        }

        return collapsedTextItem;
    }

    protected abstract String getDeserializedString();

    protected abstract TextItem getDeserializedTextItem();
}
