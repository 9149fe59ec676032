/*
 * Holds one row of a score table: a title with an away value and a home value, all strings, so
 * scores are kept as the text given rather than as numbers.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class SportsPeriodScore {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsPeriodScore");

    private String title;
    /**
     * Away and home values are free-form strings; nothing here checks that they are numeric.
     */
    private String awayValue;
    private String homeValue;
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAwayValue() {
        return awayValue;
    }

    public void setAwayValue(String awayValue) {
        this.awayValue = awayValue;
    }

    public String getHomeValue() {
        return homeValue;
    }

    public void setHomeValue(String homeValue) {
        this.homeValue = homeValue;
    }
    
    /**
     * Hash and equality cover all three fields, so two rows with the same values but different
     * titles are unequal.
     */
    @Override
    public int hashCode() {
        return Helper.hash(classNameHashCode, title, awayValue, homeValue);
    }

    @Override
    public boolean equals(Object object) {
        if(!(object instanceof SportsPeriodScore)) return false;

        SportsPeriodScore cast = (SportsPeriodScore) object;
        return Helper.equals(this.title, cast.title) &&
               Helper.equals(this.awayValue, cast.awayValue) &&
               Helper.equals(this.homeValue, cast.homeValue);
    }


}
