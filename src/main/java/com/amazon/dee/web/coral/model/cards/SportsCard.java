/*
 * Holds the data for one sports card as a mutable bean: scores, teams, timing and next-fixture
 * strings, recap text and actions. All of it is set and read through plain accessors, with no
 * validation and no derived values. It extends Card, and its hashCode and equals first use the
 * Card versions and then cover every field declared here, so two cards are equal only when the
 * inherited state and all these fields match. Lists and nested objects are kept by reference, so
 * changes made to them after setting alter this card's hash and equality.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class SportsCard extends Card {
    /**
     * Hash of this class's fully qualified name, computed once when the class loads and mixed into
     * hashCode, so a SportsCard and another Card subtype holding matching values are less likely
     * to share a hash.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsCard");

    /**
     * timestamp, time and date are kept as raw strings; nothing here parses them or checks that
     * they agree with each other.
     */
    private String timestamp;
    private String sport; // The sport being represented
    private List<String> recap; // Text recaps for the game represented
    private String league; // The league that this event takes place in. (NFL, MLB, etc.)
    /**
     * The next* fields (time, day, date, timestamp, channel, team, location) are independent
     * strings; nothing here links them to one another or to nextFixtureAtHome.
     */
    private String nextTime;
    private String nextDay;
    /**
     * Both score lists hold SportsPeriodScore rows, each pairing an away value and a home value
     * under a title; nothing here requires either list to be non-null or non-empty.
     */
    private List<SportsPeriodScore> totalScores;
    private List<SportsPeriodScore> divisionScores;
    private String nextChannel;
    private String gameState;
    private String location;
    /**
     * Primitive booleans default to false and cannot be null, so a card where this was never set
     * equals one where it was set to false, unlike the String fields, where unset means null.
     */
    private boolean europeanDisplayFormat;
    private boolean nextFixtureAtHome;
    private String nextDate;
    private CardAction recapAction; //The recap action associated with the game represented. 
    private String title; // The major card title
    private String date;
    private SportsTeam awayTeam;
    private String nextTimestamp;
    private SportsTeam homeTeam;
    private String time;
    private String nextTeam;
    private String nextLocation;
    private List<CardAction> secondaryActions; // A list of CardActions
    private String subtitle; // The major card subtitle


    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSport() {
        return sport;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    /**
     * Returns the stored list itself, so callers that modify it change this card's hashCode and
     * equals results.
     */
    public List<String> getRecap() {
        return recap;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show up here
     * too.
     */
    public void setRecap(List<String> recap) {
        this.recap = recap;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getNextTime() {
        return nextTime;
    }

    public void setNextTime(String nextTime) {
        this.nextTime = nextTime;
    }

    public String getNextDay() {
        return nextDay;
    }

    public void setNextDay(String nextDay) {
        this.nextDay = nextDay;
    }

    public List<SportsPeriodScore> getTotalScores() {
        return totalScores;
    }

    public void setTotalScores(List<SportsPeriodScore> totalScores) {
        this.totalScores = totalScores;
    }

    public List<SportsPeriodScore> getDivisionScores() {
        return divisionScores;
    }

    public void setDivisionScores(List<SportsPeriodScore> divisionScores) {
        this.divisionScores = divisionScores;
    }

    public String getNextChannel() {
        return nextChannel;
    }

    public void setNextChannel(String nextChannel) {
        this.nextChannel = nextChannel;
    }

    public String getGameState() {
        return gameState;
    }

    public void setGameState(String gameState) {
        this.gameState = gameState;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isEuropeanDisplayFormat() {
        return europeanDisplayFormat;
    }

    public void setEuropeanDisplayFormat(boolean europeanDisplayFormat) {
        this.europeanDisplayFormat = europeanDisplayFormat;
    }

    public boolean isNextFixtureAtHome() {
        return nextFixtureAtHome;
    }

    public void setNextFixtureAtHome(boolean nextFixtureAtHome) {
        this.nextFixtureAtHome = nextFixtureAtHome;
    }

    public String getNextDate() {
        return nextDate;
    }

    public void setNextDate(String nextDate) {
        this.nextDate = nextDate;
    }

    public CardAction getRecapAction() {
        return recapAction;
    }

    public void setRecapAction(CardAction recapAction) {
        this.recapAction = recapAction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public SportsTeam getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(SportsTeam awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getNextTimestamp() {
        return nextTimestamp;
    }

    public void setNextTimestamp(String nextTimestamp) {
        this.nextTimestamp = nextTimestamp;
    }

    public SportsTeam getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(SportsTeam homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNextTeam() {
        return nextTeam;
    }

    public void setNextTeam(String nextTeam) {
        this.nextTeam = nextTeam;
    }

    public String getNextLocation() {
        return nextLocation;
    }

    public void setNextLocation(String nextLocation) {
        this.nextLocation = nextLocation;
    }

    public List<CardAction> getSecondaryActions() {
        return secondaryActions;
    }

    public void setSecondaryActions(List<CardAction> secondaryActions) {
        this.secondaryActions = secondaryActions;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


    /**
     * Folds the Card hash, the class-name hash and all 25 fields, in declaration order, into one
     * value; equals compares the same fields, and any field added to the class must go into both
     * so that equal cards keep equal hashes.
     */
    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, timestamp, sport, recap, league, nextTime, nextDay, totalScores, divisionScores, nextChannel, gameState, location, europeanDisplayFormat, nextFixtureAtHome, nextDate, recapAction, title, date, awayTeam, nextTimestamp, homeTeam, time, nextTeam, nextLocation, secondaryActions, subtitle);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof rejects null and any non-SportsCard object before the cast below; an instance
        // of a subclass still passes this test.
        if(!(object instanceof SportsCard)) return false;

        SportsCard cast = (SportsCard) object;
        // The inherited Card comparison runs first, and && stops at the first field that differs,
        // so no later fields are compared once one mismatch is found.
        return super.equals(object) &&
                Helper.equals(this.timestamp, cast.timestamp) &&
                Helper.equals(this.sport, cast.sport) &&
                Helper.equals(this.recap, cast.recap) &&
                Helper.equals(this.league, cast.league) &&
                Helper.equals(this.nextTime, cast.nextTime) &&
                Helper.equals(this.nextDay, cast.nextDay) &&
                Helper.equals(this.totalScores, cast.totalScores) &&
                Helper.equals(this.divisionScores, cast.divisionScores) &&
                Helper.equals(this.nextChannel, cast.nextChannel) &&
                Helper.equals(this.gameState, cast.gameState) &&
                Helper.equals(this.location, cast.location) &&
                Helper.equals(this.europeanDisplayFormat, cast.europeanDisplayFormat) &&
                Helper.equals(this.nextFixtureAtHome, cast.nextFixtureAtHome) &&
                Helper.equals(this.nextDate, cast.nextDate) &&
                Helper.equals(this.recapAction, cast.recapAction) &&
                Helper.equals(this.title, cast.title) &&
                Helper.equals(this.date, cast.date) &&
                Helper.equals(this.awayTeam, cast.awayTeam) &&
                Helper.equals(this.nextTimestamp, cast.nextTimestamp) &&
                Helper.equals(this.homeTeam, cast.homeTeam) &&
                Helper.equals(this.time, cast.time) &&
                Helper.equals(this.nextTeam, cast.nextTeam) &&
                Helper.equals(this.nextLocation, cast.nextLocation) &&
                Helper.equals(this.secondaryActions, cast.secondaryActions) &&
                Helper.equals(this.subtitle, cast.subtitle);
    }
}
