package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes a specific TuneIn station to play
 */
public class PlayTuneInAction extends CardAction {

    /**
     * Hashed from a fixed literal, so moving the class does not change this value.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PlayTuneInAction");

    /**
     * The name of the content to play.
     */
    private String contentName;

    /**
     * Part of equality, so the same guideId played for another musicCustomerId is a different
     * action.
     */
    private String musicCustomerId;

    /**
     * The content's type
     */
    private String contentType;

    /**
     * The guide ID of the station
     */
    private String guideId;

    /**
     * @return the contentName
     */
    public String getContentName() {
        return contentName;
    }

    /**
     * @param contentName the contentName to set
     */
    public void setContentName(String contentName) {
        this.contentName = contentName;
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

    /**
     * @return the contentType
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * @param contentType the contentType to set
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the guideId
     */
    public String getGuideId() {
        return guideId;
    }

    /**
     * @param guideId the guideId to set
     */
    public void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    @Override
    public int hashCode() {
        // Must hash exactly the fields equals compares; keep both in step when a field is added.
        return Helper.hash(super.hashCode(), classNameHashCode, contentName, musicCustomerId, contentType, guideId);
    }

    @Override
    public boolean equals(Object object) {
        // instanceof rather than an exact class match, so subclasses pass.
        if (!(object instanceof PlayTuneInAction)) {
            return false;
        } else {
            PlayTuneInAction val = (PlayTuneInAction) object;
            // contentName, contentType and guideId are compared independently; none is derived
            // from another, and each stays null until set.
            return super.equals(object) &&
                    (Helper.equals(contentName, val.contentName)) && 
                    (Helper.equals(musicCustomerId, val.musicCustomerId)) && 
                    (Helper.equals(contentType, val.contentType)) && 
                    (Helper.equals(guideId, val.guideId));
        }
    }

}
