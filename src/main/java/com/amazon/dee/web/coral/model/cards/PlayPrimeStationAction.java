package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes a specific prime station to play
 */
public class PlayPrimeStationAction extends CardAction {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PlayPrimeStationAction");

    /**
     * The station's type
     */
    private String stationType;

    /**
     * The station name
     */
    private String stationName;

    /**
     * The station ID
     */
    private String stationId;

    /**
     * Compared and hashed like the station fields, so it separates otherwise identical station
     * actions.
     */
    private String musicCustomerId;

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

    @Override
    public int hashCode() {
        // Mirrors the fields compared in equals; a field in one but not the other lets equal
        // actions hash differently.
        return Helper.hash(super.hashCode(), classNameHashCode, stationType, stationName, stationId, musicCustomerId);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof lets subclasses through to the field comparison.
        if (!(object instanceof PlayPrimeStationAction)) {
            return false;
        } else {
            PlayPrimeStationAction val = (PlayPrimeStationAction) object;
            // Station type, name and ID must all match, so the same ID with a changed name is a
            // different action.
            return super.equals(object) &&
                    (Helper.equals(stationType, val.stationType)) && 
                    (Helper.equals(stationName, val.stationName)) && 
                    (Helper.equals(stationId, val.stationId)) && 
                    (Helper.equals(musicCustomerId, val.musicCustomerId));
        }
    }

}
