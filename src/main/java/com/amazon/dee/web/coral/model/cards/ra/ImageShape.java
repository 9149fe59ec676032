package com.amazon.dee.web.coral.model.cards.ra;

/**
 * Specifies the image shape to display for a Card Item.
 */
public class ImageShape
{
  private ImageShape() { throw new UnsupportedOperationException(); }

  /**
   * The square shape for images.
   */
  public static final String Box = "Box";

  /**
   * The circular shape for images.
   */
  public static final String Round = "Round";
  /**
   * Round comes first here, though Box is declared first. values() returns this shared array, not
   * a copy.
   */
  private static final String[] values = { Round , Box  };

  /**
   * Returns a list of all possible values of {@link com.amazon.dee.web.coral.model.cards.ra.ImageShape}.
   */
  public static String[] values() { return values; }
}
