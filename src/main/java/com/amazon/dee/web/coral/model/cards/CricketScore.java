/*
 * Holds one side's cricket score: overs, runs and wickets as nullable Integers, a declared flag,
 * and an oversString kept beside the numeric overs. It has no parent type, so its hashCode and
 * equals stand alone over these five fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class CricketScore {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.CricketScore");


    /**
     * Boxed Integer, so an unknown count can be null, unlike declared, which is a primitive and
     * reads false until set.
     */
    private Integer overs;

    private Integer runs;

    private Integer wickets;

    private boolean declared;

    /**
     * Stored apart from overs; nothing here derives one from the other, so callers that use both
     * must set both.
     */
    private String oversString;

    public Integer getOvers() {
        return overs;
    }

    public void setOvers(Integer overs) {
        this.overs = overs;
    }

    public Integer getRuns() {
        return runs;
    }

    public void setRuns(Integer runs) {
        this.runs = runs;
    }

    public Integer getWickets() {
        return wickets;
    }

    public void setWickets(Integer wickets) {
        this.wickets = wickets;
    }

    public boolean isDeclared() {
        return declared;
    }

    public void setDeclared(boolean declared) {
        this.declared = declared;
    }

    public String getOversString() {
        return oversString;
    }

    public void setOversString(String oversString) {
        this.oversString = oversString;
    }

    @Override
    public int hashCode() {
        return Helper.hash(
                classNameHashCode, overs, runs, wickets, declared, oversString);
    }

    @Override
    public boolean equals(Object object) {
        // Null and objects of other types return false here.
        if (!(object instanceof CricketScore)) {
            return false;
        }
        CricketScore other = (CricketScore)object;
        return Helper.equals(this.overs, other.overs) &&
            Helper.equals(this.runs, other.runs) &&
            Helper.equals(this.wickets, other.wickets) &&
            Helper.equals(this.declared, other.declared) &&
            Helper.equals(this.oversString, other.oversString);
    }
}
