/*
 * Adds no fields to StandardCard: equals requires a FeatureAlertCard and then defers entirely to
 * the parent, while hashCode adds only this class's name seed to the parent's hash.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class FeatureAlertCard extends StandardCard {
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.FeatureAlertCard");
    
@Override
  public int hashCode() {
    return Helper.hash(super.hashCode(), classNameHashCode);
  }
  
@Override
public boolean equals(Object object) {
        if (!(object instanceof FeatureAlertCard)) {
            return false;
        }
        FeatureAlertCard that = (FeatureAlertCard) object;
        return super.equals(that)
        ;
     }
}
