/*
 * A card action that carries a queue customer id and a queue id, both null until their setters
 * run. Both fields take part in hashCode and equals, after the inherited CardAction state and the
 * class-name hash.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes the previous queue to replay
 */
public class PlayItAgainAction extends CardAction {

    /**
     * Hash of the fully qualified class name, computed once when the class loads and reused by
     * every hashCode call.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PlayItAgainAction");

    private String queueCustomerId;

    private String queueId;

    /**
     * @return the queueCustomerId
     */
    public String getQueueCustomerId() {
        return queueCustomerId;
    }

    /**
     * @param queueCustomerId the queueCustomerId to set
     */
    public void setQueueCustomerId(String queueCustomerId) {
        this.queueCustomerId = queueCustomerId;
    }

    /**
     * @return the queueId
     */
    public String getQueueId() {
        return queueId;
    }

    /**
     * @param queueId the queueId to set
     */
    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, queueCustomerId, queueId);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PlayItAgainAction)) {
            return false;
        } else {
            PlayItAgainAction val = (PlayItAgainAction) object;
            // This short-circuits, so the two queue fields are compared only when the inherited
            // CardAction comparison has already matched.
            return super.equals(object) &&
                    (Helper.equals(queueCustomerId, val.queueCustomerId)) && 
                    (Helper.equals(queueId, val.queueId));
        }
    }

}
