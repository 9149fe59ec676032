/*
 * Extends SportsPeriodScore with two CricketScore objects, one for the away side and one for the
 * home side; equality needs the parent period state and both scores to match.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class CricketInningScore extends SportsPeriodScore {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.CricketInningScore");


    /**
     * Away and home are separate fields, so a score with the two sides swapped is a different
     * value under equals.
     */
    private CricketScore awayCricketScore;

    private CricketScore homeCricketScore;

    public CricketScore getAwayCricketScore() {
        return awayCricketScore;
    }

    public void setAwayCricketScore(CricketScore awayCricketScore) {
        this.awayCricketScore = awayCricketScore;
    }

    public CricketScore getHomeCricketScore() {
        return homeCricketScore;
    }

    public void setHomeCricketScore(CricketScore homeCricketScore) {
        this.homeCricketScore = homeCricketScore;
    }

    @Override
    public int hashCode() {
        // Parent hash, class constant, then away before home, the same order equals checks them.
        return Helper.hash(
                super.hashCode(), classNameHashCode, awayCricketScore, homeCricketScore);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof CricketInningScore)) {
            return false;
        }
        CricketInningScore other = (CricketInningScore)object;
        return super.equals((SportsPeriodScore)other) &&
            Helper.equals(this.awayCricketScore, other.awayCricketScore) &&
            Helper.equals(this.homeCricketScore, other.homeCricketScore);
    }
}
