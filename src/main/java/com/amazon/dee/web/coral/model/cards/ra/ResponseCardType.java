package com.amazon.dee.web.coral.model.cards.ra;

/**
 * The type of the card.
 */
public class ResponseCardType
{
  private ResponseCardType() { throw new UnsupportedOperationException(); }

  /**
   * A native card.
   */
  public static final String Native = "Native";
  /**
   * Native is the only value. This array is shared by every caller of values().
   */
  private static final String[] values = { Native  };

  /**
   * Returns a list of all possible values of {@link com.amazon.dee.web.coral.model.cards.ra.ResponseCardType}.
   */
  public static String[] values() { return values; }
}
