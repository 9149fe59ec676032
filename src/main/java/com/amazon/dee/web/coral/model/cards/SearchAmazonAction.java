/*
 * A CardAction that holds a base URL, a program and a search string. All three are stored as
 * given, with no joining, encoding or validation here. hashCode and equals add these three fields
 * and a class-name hash to the CardAction versions.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class SearchAmazonAction extends CardAction {
    public SearchAmazonAction() {
    }

    private String baseUrl;
    private String program;
    private String searchString;
    private static final int classNameHashCode;

    public String getBaseUrl() {
        return this.baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getProgram() {
        return this.program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getSearchString() {
        return this.searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, this.baseUrl, this.program, this.searchString);
    }

    /**
     * The other object must be a SearchAmazonAction. Then the inherited equality and baseUrl,
     * program and searchString must all match, checked in that order.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SearchAmazonAction) {
            SearchAmazonAction that = (SearchAmazonAction)obj;
            return super.equals(obj) && Helper.equals(this.baseUrl, that.baseUrl) && Helper.equals(this.program, that.program) && Helper.equals(this.searchString, that.searchString);
        } else {
            return false;
        }
    }

    static {
        classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SearchAmazonAction");
    }
}
