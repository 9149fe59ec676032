package com.amazon.dee.web.coral.model.cards.ra;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * A base Card Object which holds common data between all card/template types.
 */
public class Card
  extends com.amazon.dee.web.coral.model.cards.Card
{
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ra.Card");


  public Card() { super(); }

  /**
   * The class hash is added to the parent's hash, which remains the only source of field data.
   */
  public int hashCode()
  {
    return Helper.hash((super.hashCode()), (classNameHashCode));
  }

  public boolean equals(Object o)
  {
    // Card declares no fields, so after the type check, equality is whatever the parent decides.
    if (!(o instanceof Card))
      return false;
    return super.equals(o);
  }
}
