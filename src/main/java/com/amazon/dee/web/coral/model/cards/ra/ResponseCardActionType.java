package com.amazon.dee.web.coral.model.cards.ra;

/**
 * The supported action types.
 */
public class ResponseCardActionType
{
  /**
   * The constructor throws, so no instance is ever made, even through reflection. Only the
   * constants are meant to be used.
   */
  private ResponseCardActionType() { throw new UnsupportedOperationException(); }

  /**
   * An action to navigate to a URL.
   */
  public static final String OpenUrl = "OpenUrl";

  /**
   * An action to perform a natural language request in Alexa, just as if the user had spoken to Alexa.
   */
  public static final String SendText = "SendText";

  /**
   * An action to perform a natural language request to Alexa which results in another native card.
   */
  public static final String ShowNativeCard = "ShowNativeCard";
  /**
   * values() hands out this array itself. Writing into it changes what every later caller sees.
   */
  private static final String[] values = { OpenUrl , SendText , ShowNativeCard  };

  /**
   * Returns a list of all possible values of {@link com.amazon.dee.web.coral.model.cards.ra.ResponseCardActionType}.
   */
  public static String[] values() { return values; }
}
