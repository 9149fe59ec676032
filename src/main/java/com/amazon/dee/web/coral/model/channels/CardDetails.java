/*
 * Wraps a single JSON payload string, kept as raw text and never parsed here.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class CardDetails {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.CardDetails");
    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }


    @Override
    public int hashCode() {
        // The hash depends only on the class-name constant and the json text, matching the single
        // field compared in equals.
        return Helper.hash(classNameHashCode, json);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof CardDetails)) {
            return false;
        }

        CardDetails thatCardDetails = (CardDetails) that;
        return Helper.equals(json, thatCardDetails.json);
    }
}
