package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes a specific iHeart station to play
 */
public class PlayIHeartRadioAction extends CardAction {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PlayIHeartRadioAction");

    /**
     * Part of both equality and hash, so one station played for two musicCustomerId values gives
     * two unequal actions.
     */
    private String musicCustomerId;

    /**
     * The station ID
     */
    private String stationId;

    /**
     * The station name
     */
    private String stationName;

    /**
     * The station's type
     */
    private String stationType;

    /**
     * @return the musicCustomerId
     */
    public String getMusicCustomerId() {
        return musicCustomerId;
    }

    /**
     * @param musicCustomerId the musicCustomerId to set
     */
    public void setMusicCustomerId(String musicCustomerId) {
        this.musicCustomerId = musicCustomerId;
    }

    /**
     * @return the stationId
     */
    public String getStationId() {
        return stationId;
    }

    /**
     * @param stationId the stationId to set
     */
    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    /**
     * @return the stationName
     */
    public String getStationName() {
        return stationName;
    }

    /**
     * @param stationName the stationName to set
     */
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    /**
     * @return the stationType
     */
    public String getStationType() {
        return stationType;
    }

    /**
     * @param stationType the stationType to set
     */
    public void setStationType(String stationType) {
        this.stationType = stationType;
    }

    @Override
    public int hashCode() {
        // Covers the same four fields equals compares; a field added to only one of them breaks
        // the equal-means-same-hash rule.
        return Helper.hash(super.hashCode(), classNameHashCode, musicCustomerId, stationId, stationName, stationType);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof admits subclasses; no exact class check is made.
        if (!(object instanceof PlayIHeartRadioAction)) {
            return false;
        } else {
            PlayIHeartRadioAction val = (PlayIHeartRadioAction) object;
            // Station ID, name and type are all compared, so a renamed station with the same ID
            // counts as a different action.
            return super.equals(object) &&
                    (Helper.equals(musicCustomerId, val.musicCustomerId)) && 
                    (Helper.equals(stationId, val.stationId)) && 
                    (Helper.equals(stationName, val.stationName)) && 
                    (Helper.equals(stationType, val.stationType));
        }
    }

}
