package com.amazon.firecard.deviceagent.card;

import com.amazon.firecard.CardOrder;
import com.amazon.firecard.template.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Intermediate model class to handle cards loaded directly from JSON. Instances are converted
 * into the {@link com.amazon.firecard.Card} public contract by {@link CardParser}.
 */
public class Card {
    public String producerId = null;
    public String cardId = null;
    public String groupId = null;
    public Long instanceId = null;
    public Long instanceIdInternal = null;
    public Long expiry = null;
    public Long createTime = null;
    public Long createTimeInternal = null;
    public Integer cardRank = null;
    public CardOrder cardOrder = null;
    public String target = null;
    public Map<String, Object> extras = null;

    /**
     * Always non-null and starts empty. CardParser serializes and compresses this list into the
     * presentation data of the public Card.
     */
    public final List<Template> presentations = new ArrayList<>();
}
