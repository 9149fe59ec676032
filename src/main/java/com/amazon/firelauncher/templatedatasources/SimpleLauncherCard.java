/*
 * Builds immutable launcher cards, either from a Card whose presentation data is a gzip stream of
 * serialized templates or from fields given directly. The public create reads and filters the
 * templates. All paths then meet in the private create, which turns the connection and
 * recommendation extras into fields and sets the unique id. Every field is final, and every copy
 * goes back through the main constructor, which checks the required fields and copies the date and
 * extras. Cards sort by CardOrder, with a null order placed last.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardOrder;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firemetrics.EventMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

public class SimpleLauncherCard implements LauncherCard {
    private static final String TAG = FireLog.getTag(SimpleLauncherCard.class);
    private static final SerializationHelper HELPER = new SerializationHelper();

    private final String cardId, producerId, uniqueId, groupId;
    private final Date createTime;
    private final String target;
    private final Map<String, Object> extras;
    private final CardOrder cardOrder;
    private final boolean aggregate, syncable;
    private final List<Template> templates;
    private final String requiredConnectionStatus; // from CardUtils.convertDeviceCardConnectionStatus
    private final boolean isRecommendationCard;

    /**
     * Only this constructor copies the template list, through CopyUtils.copyList; the main
     * constructor then copies the date and extras again.
     */
    protected SimpleLauncherCard(final SimpleLauncherCard other) {
        this(other.getCardId(), other.getProducerId(), other.getUniqueId(), other.getGroupId(), other.getCreateTime(), other.getTarget(), other.getExtras(),
                other.getCardOrder(), other.isAggregate(), other.isSyncable(), CopyUtils.copyList(other.getTemplates()),
                other.getRequiredConnectionStatus(), other.isRecommendationCard());
    }

    /**
     * cardId, producerId, uniqueId, target and templates must be non-null or a
     * NullPointerException is thrown; groupId, createTime, cardOrder and requiredConnectionStatus
     * may be null. The templates list is stored as given.
     */
    protected SimpleLauncherCard(final String cardId, final String producerId, final String uniqueId, final String groupId, final Date createTime, final String target,
                                 final Map<String, Object> extras, final CardOrder cardOrder, final boolean isAggregate, final boolean isSyncable,
                                 final List<Template> templates, final String requiredConnectionStatus, final boolean isRecommendationCard) {
        this.cardId = Objects.requireNonNull(cardId);
        this.producerId = Objects.requireNonNull(producerId);
        this.uniqueId = Objects.requireNonNull(uniqueId);
        this.groupId = groupId;
        // Date is mutable, so a new instance is kept and later changes to the caller's Date do not
        // reach this card.
        this.createTime = createTime == null ? null : new Date(createTime.getTime());
        this.target = Objects.requireNonNull(target);
        // A null map becomes the empty map; otherwise an unmodifiable copy is kept, so later puts
        // on the caller's map are not seen here.
        this.extras = extras == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(extras));
        this.cardOrder = cardOrder;
        this.aggregate = isAggregate;
        this.syncable = isSyncable;
        this.templates = Objects.requireNonNull(templates);
        this.requiredConnectionStatus = requiredConnectionStatus;
        this.isRecommendationCard = isRecommendationCard;
    }

    /**
     * Each failure surfaces as a ProcessingException: a null card, a null or empty stream, a
     * deserialization error, an IOException, or a stream that holds only null templates.
     */
    public static LauncherCard create(final Card card, final MetricReporter minervaMetricReporter) throws ProcessingException {
        if (card == null) {
            throw new ProcessingException(new NullPointerException("null Card"));
        }

        final InputStream presentationData = card.getPresentationDataStream();
        if (presentationData == null) {
            throw new ProcessingException(new NullPointerException("null presentation data"));
        }
        try {
            // A stream whose available() reports zero is rejected as empty before any gzip
            // decoding is tried.
            if (presentationData.available() == 0) {
                throw new ProcessingException(new IllegalArgumentException("empty presentation data"));
            }

            // Read the input stream as a GZIPInputStream
            List<Template> templateList;
            try {
                // The GZIPInputStream constructor reads the gzip header, so data that is not gzip
                // fails here with an IOException, which the outer catch wraps.
                templateList = HELPER.readTemplates(new GZIPInputStream(presentationData));
            } catch (ProcessingException e) {
                try {
                    // The failure is counted against this card's producer and id, then the
                    // original exception is rethrown. A metric validation error goes to warnOrDie
                    // instead of replacing it.
                    minervaMetricReporter.record(new EventMetric(MetricsComponent.CARDS.toString(), "TEMPLATE_DESERIALIZATION_FAILED")
                            .addProducer(card.getProducerId()).addTarget(card.getCardId()));
                } catch (MetricsValidationException exception) {
                    RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", exception);
                }
                throw e;
            }

            // Remove null entries from the list
            for (int i = templateList.size() - 1; i >= 0; i--) {
                if (templateList.get(i) == null) {
                    RuntimeUtils.warnOrDie(TAG, String.format("Received null template for card %s from %s, removing",
                            card.getCardId(), card.getProducerId()));
                    templateList.remove(i);
                }
            }

            // Check if the list is now empty, and throw an exception if it is
            if (templateList.isEmpty()) {
                throw new ProcessingException(new IllegalArgumentException("List of templates is either empty or only contained null entries"));
            }

            // If all goes well, create and return the new instance
            return create(card.getCardId(), card.getProducerId(), card.getGroupId(), card.getCreateTime(), card.getTarget(),
                    card.getExtras(), card.getCardOrder(), card.isAggregate(), card.isSyncable(), templateList,
                    card.getExtra("com.amazon.firelauncher.extra.REQUIRES_CONNECTION"), card.getExtra("IS_RECOMMENDATION_CARD"));
        } catch (IOException e) {
            throw new ProcessingException(e);
        }
    }

    /**
     * Reads both flags from extras itself, so extras must be non-null here even though the
     * constructor accepts null.
     */
    static LauncherCard create(final String cardId, final String producerId, final String groupId, final Date createTime, final String target,
                               final Map<String, Object> extras, final CardOrder cardOrder, final boolean isAggregate, final boolean isSyncable,
                               final List<Template> templates) {
        return create(cardId, producerId, groupId, createTime, target, extras, cardOrder, isAggregate, isSyncable, templates,
                extras.get("com.amazon.firelauncher.extra.REQUIRES_CONNECTION"), extras.get("IS_RECOMMENDATION_CARD"));
    }

    private static LauncherCard create(final String cardId, final String producerId, final String groupId, final Date createTime, final String target,
                                       final Map<String, Object> extras, final CardOrder cardOrder, final boolean isAggregate, final boolean isSyncable,
                                       final List<Template> templates, final Object requiresConnection, final Object isRecommendationCard) {
        final String connectionStatus = CardUtils.convertDeviceCardConnectionStatus(requiresConnection);
        // A Boolean is used as is. Anything else is cast to String and parsed, so null or any text
        // other than "true" (in any letter case) gives false, and a value of another type throws
        // ClassCastException.
        final boolean isRecCard = isRecommendationCard instanceof Boolean ? (boolean) isRecommendationCard :
                Boolean.parseBoolean((String) isRecommendationCard);
        // The unique id is the producer id followed directly by the card id, with no separator:
        // producer "p1" and card "c2" give "p1c2".
        return new SimpleLauncherCard(cardId, producerId, producerId + cardId, groupId, createTime, target, extras, cardOrder, isAggregate, isSyncable,
                templates, connectionStatus, isRecCard);
    }

    @Override
    public String getCardId() {
        return cardId;
    }

    @Override
    public String getProducerId() {
        return producerId;
    }

    @Override
    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public Date getCreateTime() {
        return createTime;
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public Object getExtra(final String key) {
        return extras.get(key);
    }

    @Override
    public Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public Template getFirstTemplate() {
        // Throws IndexOutOfBoundsException on an empty list; only the Card-based create rules that
        // case out.
        return getTemplates().get(0);
    }

    @Override
    public List<Template> getTemplates() {
        return templates;
    }

    @Override
    public CardOrder getCardOrder() {
        return cardOrder;
    }

    @Override
    public boolean isAggregate() {
        return aggregate;
    }

    @Override
    public boolean isSyncable() {
        return syncable;
    }

    @Override
    public String getRequiredConnectionStatus() {
        return requiredConnectionStatus;
    }

    @Override
    public boolean isRecommendationCard() {
        return isRecommendationCard;
    }

    @Override
    public LauncherCard copy() {
        // Goes through the copy constructor, so the new card gets its own template list from
        // CopyUtils.copyList.
        return new SimpleLauncherCard(this);
    }

    @Override
    public LauncherCard copyWithNewTemplates(final List<Template> newTemplates) {
        // Keeps every field, including the unique id, and stores newTemplates without copying it.
        return new SimpleLauncherCard(cardId, producerId, uniqueId, groupId, createTime, target, extras, cardOrder, aggregate, syncable,
                newTemplates, requiredConnectionStatus, isRecommendationCard);
    }

    @Override
    public LauncherCard copyWithUpdatedTarget(final String target) {
        // Only the target changes; the new card shares this card's template list.
        return new SimpleLauncherCard(cardId, producerId, uniqueId, groupId, createTime, target, extras, cardOrder, aggregate, syncable,
                templates, requiredConnectionStatus, isRecommendationCard);
    }

    @Override
    public int compareTo(final LauncherCard o) {
        // A null argument sorts after this card.
        if (o == null) {
            return -1;
        }

        final CardOrder cardOrder = getCardOrder();
        // A card with no CardOrder sorts after any card that has one, and two cards without one
        // compare as equal; only when both orders are present does CardOrder.compareTo decide.
        if (cardOrder == null && o.getCardOrder() == null) {
            return 0;
        } else if (cardOrder == null) {
            return 1;
        } else if (o.getCardOrder() == null) {
            return -1;
        }

        return cardOrder.compareTo(o.getCardOrder());
    }

    public static void initialize() {
        // no op
    }

    @Override
    public void tearDown() {
        // no op
    }
}
