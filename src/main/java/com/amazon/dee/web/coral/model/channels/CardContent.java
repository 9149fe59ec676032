/*
 * Groups a card's content pieces (an action list, text lines, a subtitle, details and a media
 * list) into a mutable bean whose equality and hash cover all five fields. Setters store the given
 * references unchanged, and nested CardAction and CardDetails values take part in comparison
 * through their own equals and hashCode.
 */
package com.amazon.dee.web.coral.model.channels;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class CardContent {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.channels.CardContent");
    private List<CardAction> actions;
    private List<String> text;
    private String subtitle;
    private CardDetails details;
    private List<CardMedia> media;

    public List<CardAction> getActions() {
        return actions;
    }

    /**
     * The list is stored as passed, not copied, so changing it afterwards changes this object's
     * equals and hashCode results, which matters while it sits in a hash-based collection.
     */
    public void setActions(List<CardAction> actions) {
        this.actions = actions;
    }

    public List<String> getText() {
        return text;
    }

    public void setText(List<String> text) {
        this.text = text;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public CardDetails getDetails() {
        return details;
    }

    public void setDetails(CardDetails details) {
        this.details = details;
    }

    public List<CardMedia> getMedia() {
        return media;
    }

    public void setMedia(List<CardMedia> media) {
        this.media = media;
    }


    @Override
    public int hashCode() {
        // Any field added to this class must go into both this call and equals, or equal objects
        // could hash differently.
        return Helper.hash(classNameHashCode, actions, text, subtitle, details, media);
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof CardContent)) {
            return false;
        }

        CardContent thatCardContent = (CardContent) that;
        return Helper.equals(actions, thatCardContent.actions) &&
                Helper.equals(text, thatCardContent.text) &&
                Helper.equals(subtitle, thatCardContent.subtitle) &&
                Helper.equals(details, thatCardContent.details) &&
                Helper.equals(media, thatCardContent.media);
    }
}
