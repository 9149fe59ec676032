package com.amazon.firecard.template;

/**
 * An item that carries primary, secondary and tertiary text.
 */
public interface DescriptiveItem {

  /**
   * Get the primary text of the item.
   *
   * @return The primary text of the item, possibly {@code null}.
   */
  String getPrimaryText();

  /**
   * Get the secondary text of the item.
   *
   * <p>This is used when the item needs more display space after the primary text.
   *
   * @return The secondary text of the item, possibly {@code null}.
   */
  String getSecondaryText();

  /**
   * Get the tertiary text of the item.
   *
   * <p>Used when templates can display more text than the primary and secondary text.
   *
   * @return The tertiary text of the item, possibly {@code null}.
   */
  String getTertiaryText();
}
