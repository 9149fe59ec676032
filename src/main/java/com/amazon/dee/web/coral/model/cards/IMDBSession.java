/*
 * One screening slot: a date, time and displayTime, and the presentation formats offered, with
 * equals and hashCode covering all four fields through Helper. The date and both times are plain
 * strings, so no format is enforced and time and displayTime are not tied to each other.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class IMDBSession {
    private String displayTime;
    private String time;
    /**
     * Held as the caller's List. A null stays null and is not turned into an empty list.
     */
    private List<String> presentationFormats;
    private String date;

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.IMDBSession");

    public String getDisplayTime()
    {
        return displayTime;
    }

    public void setDisplayTime(String displayTime)
    {
        this.displayTime = displayTime;
    }

    public String getTime()
    {
        return time;
    }

    public void setTime(String time)
    {
        this.time = time;
    }

    public List<String> getPresentationFormats()
    {
        return presentationFormats;
    }

    public void setPresentationFormats(List<String> presentationFormats)
    {
        this.presentationFormats = presentationFormats;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    /**
     * Puts the seed first, then the four fields in declaration order, matching the set compared in
     * equals.
     */
    @Override
    public int hashCode() {
        return Helper.hash(
           classNameHashCode,
           displayTime,
           time,
           presentationFormats,
           date);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IMDBSession)) {
            return false;
        }

        IMDBSession other = (IMDBSession)o;
        return
             Helper.equals(this.displayTime, other.displayTime) &&
             Helper.equals(this.time, other.time) &&
             Helper.equals(this.presentationFormats, other.presentationFormats) &&
             Helper.equals(this.date, other.date);
    }

}
