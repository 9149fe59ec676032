/*
 * CardAction that names a product detail view through a base URL, an asin and a program string,
 * all stored as given, with no URL built here. hashCode and equals extend CardAction's with these
 * three fields, so actions for the same asin but a different base URL or program are unequal.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ViewProductDetailAction extends CardAction {

    public ViewProductDetailAction() {
    }

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.ViewProductDetailAction");

    private String baseUrl;

    /**
     * Used as received; the class keeps it apart from baseUrl and never joins the two.
     */
    private String asin;

    private String program;



    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getAsin() {
        return asin;
    }

    public void setAsin(String asin) {
        this.asin = asin;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
                super.hashCode(),
                classNameHashCode,
                baseUrl,
                asin,
                program
        );
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ViewProductDetailAction)) return false;
        ViewProductDetailAction target = (ViewProductDetailAction) obj;
        // CardAction's fields are compared first, then baseUrl, asin and program in declaration
        // order, stopping at the first mismatch.
        return (
                super.equals(target) &&
                Helper.equals(baseUrl, target.baseUrl) &&
                Helper.equals(asin, target.asin) &&
                Helper.equals(program, target.program)
        );
    }

}
