/*
 * Describes a single sports event for the card types that hold one: its state, period and clock
 * strings, the two teams, per-period scores, location, schedule strings and series position.
 * Fields are read and written through plain accessors with no checks. Unlike the card classes, it
 * extends no base class, so hashCode and equals depend only on its own sixteen fields.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class SportsEvent {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsEvent");

    private String eventState; // The state of the event
    /**
     * Per-period score rows, each a SportsPeriodScore with a title and away and home values; the
     * list is stored and returned by reference.
     */
    private List<SportsPeriodScore> periodScores;
    /**
     * currSeriesIndex, totalNumberofMatches and day are boxed Integers, so each is null when
     * unset, and unboxing one that was never set throws NullPointerException; nothing here checks
     * that currSeriesIndex falls within totalNumberofMatches.
     */
    private Integer currSeriesIndex;
    private String periodTime;
    private SportsTeam homeTeam;
    private SportsTeam awayTeam;
    private String time;
    private Integer totalNumberofMatches;
    private String shortDate;
    private Integer day;
    /**
     * Event location is a SportsLocation object here, while SportsCard keeps its location as a
     * plain string.
     */
    private SportsLocation location;
    private String date;
    private String sport; // The sport being represented
    private String league; // The league that this event takes place in. (NFL, MLB, etc.)
    private String period; // Use to represent time in an event (ie. the 4th quarter or 1st period)
    private String eventType; // The type of event
    
    public String getEventState() {
        return eventState;
    }

    public void setEventState(String eventState) {
        this.eventState = eventState;
    }
    
    public List<SportsPeriodScore> getPeriodScores() {
        return periodScores;
    }

    public void setPeriodScores(List<SportsPeriodScore> periodScores) {
        this.periodScores = periodScores;
    }    

    public Integer getCurrSeriesIndex() {
        return currSeriesIndex;
    }

    public void setCurrSeriesIndex(Integer currSeriesIndex) {
        this.currSeriesIndex = currSeriesIndex;
    }
    
    public String getPeriodTime() {
        return periodTime;
    }

    public void setPeriodTime(String periodTime) {
        this.periodTime = periodTime;
    }

    public SportsTeam getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(SportsTeam homeTeam) {
        this.homeTeam = homeTeam;
    }

    public SportsTeam getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(SportsTeam awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
    
    public Integer getTotalNumberofMatches() {
        return totalNumberofMatches;
    }

    public void setTotalNumberofMatches(Integer totalNumberofMatches) {
        this.totalNumberofMatches = totalNumberofMatches;
    }

    public String getShortDate() {
        return shortDate;
    }

    public void setShortDate(String shortDate) {
        this.shortDate = shortDate;
    }

    public Integer getDay() {
        return day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }
    
    public SportsLocation getLocation() {
        return location;
    }

    public void setLocation(SportsLocation location) {
        this.location = location;
    }
    
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }
    
    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }
    
    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }


    /**
     * Starts from the class-name hash and then mixes in all sixteen fields; there is no
     * super.hashCode() call because this class extends only Object.
     */
    @Override
    public int hashCode() {
        return Helper.hash(classNameHashCode, eventState, periodScores, currSeriesIndex, periodTime, homeTeam, awayTeam, time, totalNumberofMatches, shortDate, day, location, date, sport, league, period, eventType);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false without reaching the cast.
        if(!(object instanceof SportsEvent)) return false;

        SportsEvent cast = (SportsEvent) object;
        // Compares the same fields that hashCode uses, so objects equal here also hash the same;
        // keep both methods in step when adding a field.
        return Helper.equals(this.eventState, cast.eventState) &&
               Helper.equals(this.periodScores, cast.periodScores) &&
               Helper.equals(this.currSeriesIndex, cast.currSeriesIndex) &&
               Helper.equals(this.periodTime, cast.periodTime) &&
               Helper.equals(this.homeTeam, cast.homeTeam) &&
               Helper.equals(this.awayTeam, cast.awayTeam) &&
               Helper.equals(this.time, cast.time) &&
               Helper.equals(this.totalNumberofMatches, cast.totalNumberofMatches) &&
               Helper.equals(this.shortDate, cast.shortDate) &&
               Helper.equals(this.day, cast.day) &&
               Helper.equals(this.location, cast.location) &&
               Helper.equals(this.date, cast.date) &&
               Helper.equals(this.sport, cast.sport) &&
               Helper.equals(this.league, cast.league) &&
               Helper.equals(this.period, cast.period) &&
               Helper.equals(this.eventType, cast.eventType);
    }


}
