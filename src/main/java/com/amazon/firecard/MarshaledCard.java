package com.amazon.firecard;

import java.util.Date;

/**
 * The form in which a {@link Card} crosses processes (see {@link CardTransport}): the card's fields,
 * its compressed presentation data and its compressed extras.
 */
public final class MarshaledCard {

    private final String cardId;
    private final String producerId;
    private final String groupId;
    private final Long instanceId;
    private final Long expiry;
    private final Long createTime;
    private final int cardRank;
    private final String target;
    private final CardOrder cardOrder;
    private final byte[] presentationData;
    private final byte[] extraData;

    public MarshaledCard(String cardId, String producerId, String groupId, Long instanceId,
                         Long expiry, Long createTime, int cardRank, String target,
                         CardOrder cardOrder, byte[] presentationData, byte[] extraData) {
        this.cardId = cardId;
        this.producerId = producerId;
        this.groupId = groupId;
        this.instanceId = instanceId;
        this.expiry = expiry;
        this.createTime = createTime;
        this.cardRank = cardRank;
        this.target = target;
        this.cardOrder = cardOrder;
        this.presentationData = presentationData;
        this.extraData = extraData;
    }

    public String getCardId() {
        return cardId;
    }

    public String getProducerId() {
        return producerId;
    }

    public String getGroupId() {
        return groupId;
    }

    public Long getInstanceId() {
        return instanceId;
    }

    /**
     * @return the expiry time, or <code>null</code> if the card does not expire
     */
    public Date getExpiry() {
        return expiry != null ? new Date(expiry) : null;
    }

    /**
     * @return the create time, or <code>null</code> if none was set
     */
    public Date getCreateTime() {
        return createTime != null ? new Date(createTime) : null;
    }

    public int getCardRank() {
        return cardRank;
    }

    public String getTarget() {
        return target;
    }

    public CardOrder getCardOrder() {
        return cardOrder;
    }

    /**
     * @return the compressed presentation data
     */
    public byte[] getPresentationData() {
        return presentationData;
    }

    /**
     * @return the compressed extras, or <code>null</code> if the card has none
     */
    public byte[] getExtraData() {
        return extraData;
    }
}
