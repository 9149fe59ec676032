/*
 * Holds the fields shared by card types such as A2STopSkillMoreInfoCard and AddedToCartCard, which
 * extend it and chain their hashCode and equals through it. It stores String ids (id, token,
 * registeredCustomerId), text (hint, originIntentType), a Prompt, a source DeviceId, a
 * metric-attribute map, a creation timestamp and four CardAction slots. There is no constructor
 * logic, so reference fields start null and creationTimestamp starts at 0; callers fill the card
 * through setters in any order.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.Map;

public class Card {

    private static final int classNameHashCode = Helper.hash(
            "com.amazon.dee.web.coral.model.cards.Card");


    /**
     * The setter keeps the caller's map object as is, so later changes to that map show up in this
     * card's hashCode and equals.
     */
    private Map<String, String> cardMetricAttributes;

    /**
     * Typed as the base CardAction, like the feedback, playback and thumbs slots below, so a
     * subtype such as DeleteCardAction can be stored here.
     */
    private CardAction deleteCardAction;

    private Prompt prompt;

    private String hint;

    private String originIntentType;

    private CardAction giveFeedbackAction;

    private CardAction playbackAudioAction;

    private DeviceId sourceDevice;

    private String registeredCustomerId;

    /**
     * Primitive long, so a card whose setter was never called reports 0 rather than null.
     */
    private long creationTimestamp;

    private String token;

    private CardAction thumbsUpDownActivityAction;

    private String id;

    public Map<String, String> getCardMetricAttributes() {
        return cardMetricAttributes;
    }

    public void setCardMetricAttributes(Map<String, String> cardMetricAttributes) {
        this.cardMetricAttributes = cardMetricAttributes;
    }

    public CardAction getDeleteCardAction() {
        return deleteCardAction;
    }

    public void setDeleteCardAction(CardAction deleteCardAction) {
        this.deleteCardAction = deleteCardAction;
    }

    public Prompt getPrompt() {
        return prompt;
    }

    public void setPrompt(Prompt prompt) {
        this.prompt = prompt;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getOriginIntentType() {
        return originIntentType;
    }

    public void setOriginIntentType(String originIntentType) {
        this.originIntentType = originIntentType;
    }

    public CardAction getGiveFeedbackAction() {
        return giveFeedbackAction;
    }

    public void setGiveFeedbackAction(CardAction giveFeedbackAction) {
        this.giveFeedbackAction = giveFeedbackAction;
    }

    public CardAction getPlaybackAudioAction() {
        return playbackAudioAction;
    }

    public void setPlaybackAudioAction(CardAction playbackAudioAction) {
        this.playbackAudioAction = playbackAudioAction;
    }

    public DeviceId getSourceDevice() {
        return sourceDevice;
    }

    public void setSourceDevice(DeviceId sourceDevice) {
        this.sourceDevice = sourceDevice;
    }

    public String getRegisteredCustomerId() {
        return registeredCustomerId;
    }

    public void setRegisteredCustomerId(String registeredCustomerId) {
        this.registeredCustomerId = registeredCustomerId;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public CardAction getThumbsUpDownActivityAction() {
        return thumbsUpDownActivityAction;
    }

    public void setThumbsUpDownActivityAction(CardAction thumbsUpDownActivityAction) {
        this.thumbsUpDownActivityAction = thumbsUpDownActivityAction;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        // Root of the card hash chain: no super.hashCode is mixed in, so the result depends only
        // on the class-name constant and the thirteen fields, passed in declaration order.
        return Helper.hash(
                classNameHashCode, cardMetricAttributes, deleteCardAction, prompt, hint, originIntentType, giveFeedbackAction, playbackAudioAction, sourceDevice, registeredCustomerId, creationTimestamp, token, thumbsUpDownActivityAction, id);
    }

    @Override
    public boolean equals(Object object) {
        // Null and non-Card objects fail this check; any subclass instance passes, so this method
        // compares only the fields declared here.
        if (!(object instanceof Card)) {
            return false;
        }
        Card other = (Card)object;
        // The thirteen fields are checked in declaration order with &&, so the first mismatch ends
        // the comparison without touching the rest.
        return Helper.equals(this.cardMetricAttributes, other.cardMetricAttributes) &&
            Helper.equals(this.deleteCardAction, other.deleteCardAction) &&
            Helper.equals(this.prompt, other.prompt) &&
            Helper.equals(this.hint, other.hint) &&
            Helper.equals(this.originIntentType, other.originIntentType) &&
            Helper.equals(this.giveFeedbackAction, other.giveFeedbackAction) &&
            Helper.equals(this.playbackAudioAction, other.playbackAudioAction) &&
            Helper.equals(this.sourceDevice, other.sourceDevice) &&
            Helper.equals(this.registeredCustomerId, other.registeredCustomerId) &&
            Helper.equals(this.creationTimestamp, other.creationTimestamp) &&
            Helper.equals(this.token, other.token) &&
            Helper.equals(this.thumbsUpDownActivityAction, other.thumbsUpDownActivityAction) &&
            Helper.equals(this.id, other.id);
    }
}
