package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.Copyable;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * This is a tag interface representing nested fields contained within a cell.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public interface Description extends Copyable {

    /**
     * Get the primary text component from the {@link TextItem} object associated with a
     * description
     *
     * @return a TextItem object of the primary text field.
     */
    TextItem getPrimaryText();

    /**
     * Get the nested secondary text component from the {@link TextItem} object associated with a
     * description
     *
     * @return a TextItem object of the secondary text field.
     */
    TextItem getSecondaryText();

    /**
     * Get the nested tertiary text component from the {@link TextItem} object associated with a
     * description
     *
     * @return a TextItem object of the tertiary text field.
     */
    TextItem getTertiaryText();
}
