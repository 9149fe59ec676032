/*
 * Pairs a card type string with the ResponseCardContent to render. ResponseCardType lists the
 * accepted type strings, but the setter does not check against it.
 */
package com.amazon.dee.web.coral.model.cards.ra;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * The card information for Alexa to display.
 */
public class ResponseCard
{
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ra.ResponseCard"); // no parent
  private String type;
  private ResponseCardContent content;

  public ResponseCard() { super(); }

  public String getType()
  {
    return this.type;
  }

  /**
   * The type of the card.
   */
  public void setType(String type)
  {
    this.type = type;
  }

  public ResponseCardContent getContent()
  {
    return this.content;
  }

  /**
   * The configuration of the card content.
   */
  public void setContent(ResponseCardContent content)
  {
    this.content = content;
  }

  public int hashCode()
  {
    // There is no superclass state, so the hash starts from the class-name hash and covers only
    // type and content.
    return Helper.hash((classNameHashCode), (this.type), (this.content));
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof ResponseCard))
      return false;
    ResponseCard rhs = (ResponseCard)o;
    // Only type and content are compared, so two cards are equal whenever both fields match under
    // Helper.equals.
    return

      Helper.equals(this.type, rhs.type) &&
      Helper.equals(this.content, rhs.content);
  }
}
