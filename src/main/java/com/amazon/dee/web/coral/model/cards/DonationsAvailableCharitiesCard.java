package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Adds one URL to StandardCard. Equality checks the inherited fields first, then the URL.
 */
public class DonationsAvailableCharitiesCard extends StandardCard {
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.DonationsAvailableCharitiesCard");
private String charitiesListUrl;

/**
 * The URL where the user can see the list of available charities.
 */
public String getCharitiesListUrl() {
        return charitiesListUrl;
    }

/**
 * The URL where the user can see the list of available charities.
 */
public void setCharitiesListUrl(String charitiesListUrl) {
        this.charitiesListUrl = charitiesListUrl;
    }

@Override
  public int hashCode() {
    // Folds in the parent hash so the inherited fields still count.
    return Helper.hash(super.hashCode(), classNameHashCode, charitiesListUrl);
  }
  
@Override
public boolean equals(Object object) {
        if (!(object instanceof DonationsAvailableCharitiesCard)) {
            return false;
        }
        DonationsAvailableCharitiesCard that = (DonationsAvailableCharitiesCard) object;
        return super.equals(that)
        && Helper.equals(this.charitiesListUrl, that.charitiesListUrl);
     }
}
