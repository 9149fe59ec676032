/*
 * Extends StandardCard with seven string fields that describe one charity and its related links,
 * each set and read without validation. hashCode first folds in the parent's hash and this class's
 * name hash, then adds the seven fields. equals first requires the other object to be this type,
 * then defers to StandardCard.equals and compares the same seven fields in declaration order.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class DonationsCharityInfoCard extends StandardCard {
    /**
     * Computed once when the class loads, this value seeds hashCode so that this card type gets
     * its own starting value; it plays no part in equals.
     */
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.DonationsCharityInfoCard");
private String charityAboutUrl;
private String charityPrivacyPolicyUrl;
private String charityName;
private String amazonPayTermsUrl;
private String amazonPayDonationsPageUrl;
private String charityIconUrl;
private String charityCause;

public String getCharityAboutUrl() {
        return charityAboutUrl;
    }

public void setCharityAboutUrl(String charityAboutUrl) {
        this.charityAboutUrl = charityAboutUrl;
    }

public String getCharityPrivacyPolicyUrl() {
        return charityPrivacyPolicyUrl;
    }

public void setCharityPrivacyPolicyUrl(String charityPrivacyPolicyUrl) {
        this.charityPrivacyPolicyUrl = charityPrivacyPolicyUrl;
    }

public String getCharityName() {
        return charityName;
    }

public void setCharityName(String charityName) {
        this.charityName = charityName;
    }

public String getAmazonPayTermsUrl() {
        return amazonPayTermsUrl;
    }

public void setAmazonPayTermsUrl(String amazonPayTermsUrl) {
        this.amazonPayTermsUrl = amazonPayTermsUrl;
    }

public String getAmazonPayDonationsPageUrl() {
        return amazonPayDonationsPageUrl;
    }

public void setAmazonPayDonationsPageUrl(String amazonPayDonationsPageUrl) {
        this.amazonPayDonationsPageUrl = amazonPayDonationsPageUrl;
    }

public String getCharityIconUrl() {
        return charityIconUrl;
    }

public void setCharityIconUrl(String charityIconUrl) {
        this.charityIconUrl = charityIconUrl;
    }

public String getCharityCause() {
        return charityCause;
    }

public void setCharityCause(String charityCause) {
        this.charityCause = charityCause;
    }

@Override
  public int hashCode() {
    // The field list here must match the one in equals, because a field that equals compares but
    // hashCode leaves out would let equal cards hash differently.
    return Helper.hash(super.hashCode(), classNameHashCode, charityAboutUrl, charityPrivacyPolicyUrl, 
    charityName, amazonPayTermsUrl, amazonPayDonationsPageUrl, charityIconUrl, charityCause);
  }
  
@Override
public boolean equals(Object object) {
        if (!(object instanceof DonationsCharityInfoCard)) {
            return false;
        }
        DonationsCharityInfoCard that = (DonationsCharityInfoCard) object;
        // super.equals runs first and the && chain stops at the first mismatch, so the parent's
        // fields are checked before any charity field.
        return super.equals(that)
        && Helper.equals(this.charityAboutUrl, that.charityAboutUrl)
        && Helper.equals(this.charityPrivacyPolicyUrl, that.charityPrivacyPolicyUrl)
        && Helper.equals(this.charityName, that.charityName)
        && Helper.equals(this.amazonPayTermsUrl, that.amazonPayTermsUrl)
        && Helper.equals(this.amazonPayDonationsPageUrl, that.amazonPayDonationsPageUrl)
        && Helper.equals(this.charityIconUrl, that.charityIconUrl)
        && Helper.equals(this.charityCause, that.charityCause);
     }
}
