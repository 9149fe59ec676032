package com.amazon.dee.web.coral.model.cards.ra;

/**
 * The supported layout types.
 */
public class ResponseCardLayoutType
{
  /**
   * The constructor throws, so no instance is ever made. Only the constants are meant to be used.
   */
  private ResponseCardLayoutType() { throw new UnsupportedOperationException(); }

  /**
   * A carousel layout for many options.
   */
  public static final String Carousel = "Carousel";

  /**
   * A detail layout for one option.
   */
  public static final String Detail = "Detail";

  /**
   * A background image layout for one option.
   */
  public static final String BackgroundImage = "BackgroundImage";
  /**
   * values() returns this shared array in the order Carousel, Detail, BackgroundImage. Callers
   * must not write into it.
   */
  private static final String[] values = { Carousel , Detail , BackgroundImage  };

  /**
   * Returns a list of all possible values of {@link com.amazon.dee.web.coral.model.cards.ra.ResponseCardLayoutType}.
   */
  public static String[] values() { return values; }
}
