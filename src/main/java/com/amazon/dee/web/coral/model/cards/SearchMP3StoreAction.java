/*
 * A CardAction with four string properties: greenPointType, asin, searchString and affiliateTag.
 * Each is set independently, with no check that any is present or that they agree. hashCode and
 * equals extend the CardAction versions with all four fields, in declaration order, plus a
 * class-name hash.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class SearchMP3StoreAction extends CardAction {
    public SearchMP3StoreAction() {
    }

    private String greenPointType;
    private String asin;
    private String searchString;
    private String affiliateTag;
    private static final int classNameHashCode;

    public String getGreenPointType() {
        return this.greenPointType;
    }

    public void setGreenPointType(String greenPointType) {
        this.greenPointType = greenPointType;
    }

    public String getAsin() {
        return this.asin;
    }

    public void setAsin(String asin) {
        this.asin = asin;
    }

    public String getSearchString() {
        return this.searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getAffiliateTag() {
        return this.affiliateTag;
    }

    public void setAffiliateTag(String affiliateTag) {
        this.affiliateTag = affiliateTag;
    }

    /**
     * Field order here matches equals. Adding a field means adding it to both methods, or equal
     * actions could end up with different hashes.
     */
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, this.greenPointType, this.asin, this.searchString, this.affiliateTag);
    }

    /**
     * Returns false for null and non-SearchMP3StoreAction objects. Otherwise it needs CardAction
     * equality and then matching greenPointType, asin, searchString and affiliateTag.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SearchMP3StoreAction) {
            SearchMP3StoreAction that = (SearchMP3StoreAction)obj;
            return super.equals(obj) && Helper.equals(this.greenPointType, that.greenPointType) && Helper.equals(this.asin, that.asin) && Helper.equals(this.searchString, that.searchString) && Helper.equals(this.affiliateTag, that.affiliateTag);
        } else {
            return false;
        }
    }

    static {
        // Set once at class load, before any hashCode call can read it.
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SearchMP3StoreAction");
    }
}
