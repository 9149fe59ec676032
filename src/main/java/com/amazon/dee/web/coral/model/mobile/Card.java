/*
 * Adds no fields to the cards Card base class: equality requires a mobile Card, and this class's
 * own class-name hash is mixed into the inherited hash.
 */
package com.amazon.dee.web.coral.model.mobile;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class Card extends com.amazon.dee.web.coral.model.cards.Card {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.mobile.Card");

  @Override
  public int hashCode() {
    return Helper.hash(super.hashCode(), classNameHashCode);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Card)) {
      return false;
    }
    return super.equals(obj);
  }
}
