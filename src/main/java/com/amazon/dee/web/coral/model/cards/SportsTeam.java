/*
 * Describes one team as it appears on a sports card: names, score, season record, location, image
 * and image action, and a winner flag. Values are plain strings or nested model objects, held by
 * reference and set without checks. hashCode and equals cover all ten fields, so the same team
 * with a different eventScore or winningEvent compares unequal.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class SportsTeam {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.SportsTeam");

    private String abbreviatedName; // The short team name
    /**
     * imageAction and imageReference are separate objects, and nothing here links the two.
     */
    private CardAction imageAction;
    /**
     * eventScore is a String, so no arithmetic or numeric validation happens here; it holds
     * whatever text was set.
     */
    private String eventScore; // The score of the event
    private String fullName; // The full team name
    /**
     * Team location is a SportsLocation, the same type SportsEvent uses for the event location;
     * they are separate fields, and nothing checks that they agree.
     */
    private SportsLocation location;
    /**
     * A primitive boolean, false until set, so a team never marked as the winner and one set to
     * false are indistinguishable.
     */
    private boolean winningEvent; // If this was the winning team in this event
    private ImageReference imageReference; // An Image Reference for the team's image
    private String nickname; // The shorter informal name of the team. ie. Packers or Cowboys
    private String seasonRecord; // The current season record of the team. ie. 15-1 (MIN) or 6-10 (PHI)
    private String imageCaption; // Caption for any images shown
        
    public String getAbbreviatedName() {
        return abbreviatedName;
    }

    public void setAbbreviatedName(String abbreviatedName) {
        this.abbreviatedName = abbreviatedName;
    }

    public CardAction getImageAction() {
        return imageAction;
    }

    public void setImageAction(CardAction imageAction) {
        this.imageAction = imageAction;
    }

    public String getEventScore() {
        return eventScore;
    }

    public void setEventScore(String eventScore) {
        this.eventScore = eventScore;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public SportsLocation getLocation() {
        return location;
    }

    public void setLocation(SportsLocation location) {
        this.location = location;
    }

    public boolean isWinningEvent() {
        return winningEvent;
    }

    public void setWinningEvent(boolean winningEvent) {
        this.winningEvent = winningEvent;
    }

    public ImageReference getImageReference() {
        return imageReference;
    }

    public void setImageReference(ImageReference imageReference) {
        this.imageReference = imageReference;
    }
    
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public String getSeasonRecord() {
        return seasonRecord;
    }

    public void setSeasonRecord(String seasonRecord) {
        this.seasonRecord = seasonRecord;
    }

    public String getImageCaption() {
        return imageCaption;
    }

    public void setImageCaption(String imageCaption) {
        this.imageCaption = imageCaption;
    }    

    /**
     * Starts from the class-name hash and mixes in all ten fields in declaration order; there is
     * no super.hashCode() because the class extends only Object.
     */
    @Override
    public int hashCode() {
        return Helper.hash(classNameHashCode, abbreviatedName, imageAction, eventScore, fullName, location, winningEvent, imageReference, nickname, seasonRecord, imageCaption);
    }

    @Override
    public boolean equals(Object object) {
        // A null argument or any non-SportsTeam object returns false here, before the cast.
        if(!(object instanceof SportsTeam)) return false;

        SportsTeam cast = (SportsTeam) object;
        return Helper.equals(this.abbreviatedName, cast.abbreviatedName) &&
               Helper.equals(this.imageAction, cast.imageAction) &&
               Helper.equals(this.eventScore, cast.eventScore) &&
               Helper.equals(this.fullName, cast.fullName) &&
               Helper.equals(this.location, cast.location) &&
               Helper.equals(this.winningEvent, cast.winningEvent) &&
               Helper.equals(this.imageReference, cast.imageReference) &&
               Helper.equals(this.nickname, cast.nickname) &&
               Helper.equals(this.seasonRecord, cast.seasonRecord) &&
               Helper.equals(this.imageCaption, cast.imageCaption);
    }


}
