/*
 * Holds one span of business hours as two Integer days and two String times. It has plain getters
 * and setters and does no range check, nor any check that the start comes before the end. Any of
 * the four fields may be null. hashCode and equals cover all four fields in the same order via
 * Helper, seeded with classNameHashCode.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class PuffinBusinessHours {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PuffinBusinessHours");
    /**
     * Boxed Integer rather than int, so an unset day stays null instead of defaulting to 0.
     */
    private Integer startDay;
    private String endHours;
    private Integer endDay;
    private String startHours;

    public Integer getStartDay() {
        return startDay;
    }

    public void setStartDay(final Integer startDay) {
        this.startDay = startDay;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(final String endHours) {
        this.endHours = endHours;
    }

    public Integer getEndDay() {
        return endDay;
    }

    public void setEndDay(final Integer endDay) {
        this.endDay = endDay;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(final String startHours) {
        this.startHours = startHours;
    }

    @Override
    public int hashCode() {
        return Helper.hash(classNameHashCode,
                startDay,
                endHours,
                endDay,
                startHours);
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof PuffinBusinessHours)) return false;
        PuffinBusinessHours that = (PuffinBusinessHours) o;
        return true
                && Helper.equals(startDay, that.startDay)
                && Helper.equals(endHours, that.endHours)
                && Helper.equals(endDay, that.endDay)
                && Helper.equals(startHours, that.startHours);
    }
}
