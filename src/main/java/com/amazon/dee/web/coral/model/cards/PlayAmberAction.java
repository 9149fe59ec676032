package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes a specific amber station to play
 */
public class PlayAmberAction extends CardAction {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PlayAmberAction");

    /**
     * Compared and hashed like the station fields, so the same station under another
     * musicCustomerId is a different action.
     */
    private String musicCustomerId;

    /**
     * The station ID
     */
    private String stationId;

    /**
     * The station's type
     */
    private String stationType;

    /**
     * The station name
     */
    private String stationName;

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

    @Override
    public int hashCode() {
        // Must cover exactly the fields equals compares; keep the two in step when adding a field.
        return Helper.hash(super.hashCode(), classNameHashCode, musicCustomerId, stationId, stationType, stationName);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof, not getClass(), so subclass instances pass this check.
        if (!(object instanceof PlayAmberAction)) {
            return false;
        } else {
            PlayAmberAction val = (PlayAmberAction) object;
            // All four strings must match after the parent's check; each stays null until its
            // setter is called.
            return super.equals(object) &&
                    (Helper.equals(musicCustomerId, val.musicCustomerId)) && 
                    (Helper.equals(stationId, val.stationId)) && 
                    (Helper.equals(stationType, val.stationType)) && 
                    (Helper.equals(stationName, val.stationName));
        }
    }

}
