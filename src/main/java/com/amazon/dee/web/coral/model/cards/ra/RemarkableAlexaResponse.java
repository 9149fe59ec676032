/*
 * Top-level response built on the ra Card, carrying the ResponseCard to display, an utterance id,
 * optional spoken text and a list of Hint objects. Setters store values as given without checks.
 * hashCode and equals extend the ra Card chain by adding the class-name hash and these four fields
 * after the inherited terms.
 */
package com.amazon.dee.web.coral.model.cards.ra;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

/**
 * Top level card model object.
 */
public class RemarkableAlexaResponse
  extends Card
{
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ra.RemarkableAlexaResponse");
  private ResponseCard card;
  private String utteranceId;
  private String text;
  /**
   * Stored as the caller's list reference, so later changes to that list also change this object's
   * hash and equality.
   */
  private List<Hint> hints;

  public RemarkableAlexaResponse() { super(); }

  public ResponseCard getCard()
  {
    return this.card;
  }

  /**
   * The card information for Alexa to display.
   */
  public void setCard(ResponseCard card)
  {
    this.card = card;
  }

  public String getUtteranceId()
  {
    return this.utteranceId;
  }

  /**
   * The id of the utterance this card belongs to.
   */
  public void setUtteranceId(String utteranceId)
  {
    this.utteranceId = utteranceId;
  }

  public String getText()
  {
    return this.text;
  }

  /**
   * Optional text which Alexa is going to speak.
   */
  public void setText(String text)
  {
    this.text = text;
  }

  public List<Hint> getHints()
  {
    return this.hints;
  }

  /**
   * Optional hints to display.
   */
  public void setHints(List<Hint> hints)
  {
    this.hints = hints;
  }

  public int hashCode()
  {
    // The ra Card hash comes first, itself built on the base Card hash, then this class's name
    // hash and the four fields.
    return Helper.hash((super.hashCode()), (classNameHashCode), (this.card), (this.utteranceId), (this.text), (this.hints));
  }

  public boolean equals(Object o)
  {
    // Any ra Card subtype that is not a RemarkableAlexaResponse is rejected here, before the
    // inherited comparison runs.
    if (!(o instanceof RemarkableAlexaResponse))
      return false;
    RemarkableAlexaResponse rhs = (RemarkableAlexaResponse)o;
    return
      super.equals(o) &&
      Helper.equals(this.card, rhs.card) &&
      Helper.equals(this.utteranceId, rhs.utteranceId) &&
      Helper.equals(this.text, rhs.text) &&
      Helper.equals(this.hints, rhs.hints);
  }
}
