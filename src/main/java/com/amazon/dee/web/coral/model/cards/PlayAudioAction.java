package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes the client to stream an audio clip
 */
public class PlayAudioAction extends CardAction {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PlayAudioAction");

    /**
     * The URL of the audio stream
     */
    private String url;

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int hashCode() {
        // url is the only field of its own, so it alone feeds the hash beside the parent and
        // class-name values.
        return Helper.hash(super.hashCode(), classNameHashCode, url);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PlayAudioAction)) {
            return false;
        } else {
            PlayAudioAction val = (PlayAudioAction) object;
            // Two actions streaming the same url are equal if their CardAction parts also match.
            return super.equals(object) &&
                    (Helper.equals(url, val.url));
        }
    }

}
