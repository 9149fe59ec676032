/*
 * Abstract impression metric for one card: the constructor turns the card's template id and extras
 * into key=value metadata entries, and subclasses report them in doReportMetric, which is reached
 * through the final reportMetric. Each entry is created once and then updated in place; creating
 * or changing any entry sets isDirty. setExtrasMetaData reads itemCount, position, cardName and
 * the template id, so the constructor sets those first. The ref marker entry comes from an
 * ImpressionRefInfo that is rebuilt on every extras update. The default static factory builds no
 * impression and identifies a card by its producer id followed by its card id.
 */
package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.firecard.view.images.extractor.CarouselImageState;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Abstract class 'ExternalCardImpression' is meant to represent external card impression
 * metrics. It collects meta-data from the card's extras and reports the metric through
 * {@link #doReportMetric(Context)}.
 */

@SuppressWarnings({"squid:MaximumInheritanceDepth"})
public abstract class ExternalCardImpression {
    /**
     * Key-value pair of impression meta-data.
     */
    private class MetaData {
        /**
         * The entry keeps its key for life; only its value changes, and toString gives
         * "key=value".
         */
        private final String key;
        private String value;
        public MetaData(String key, String value) {
            this.key = key;
            this.value = value;
        }
        public String getValue() {
            return value;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    private final Context context;
    private final ContentChannel channel;
    private final CarouselImageState carouselState;
    private int itemCount;
    private int position;
    private String cardName = "undef";
    private MetaData asins, requestId, refMarker, templateId, asinsLinkParameters;
    private ImpressionRefInfo refMarkerInfo;
    // Set by every created or changed metadata entry and never cleared in this class.
    boolean isDirty;

    // Each thread gets its own builder, and get() empties it on every call, so a builder must not
    // be held across a second get() on the same thread.
    private final ThreadLocal<StringBuilder> threadLocalBuilder =
            new ThreadLocal<StringBuilder>() {
                @Override
                protected StringBuilder initialValue() {
                    return new StringBuilder();
                }

                @Override
                public StringBuilder get() {
                    StringBuilder builder = super.get();
                    builder.setLength(0);
                    return builder;
                }
            };

    // Order matters: itemCount must be set before ASIN truncation, and the template id and card
    // name before the ref marker info that reads them.
    ExternalCardImpression(LauncherCard metricsCard, int metricPosition,
                           ContentChannel channel, Context context, int size, CarouselImageState carouselState) {
        this.context = context;
        this.position = metricPosition;
        this.channel = channel;
        this.itemCount = size;
        this.carouselState = carouselState;
        setTemplateIdMetaData(metricsCard.getFirstTemplate().getTemplateId());
        setCardName(WidgetIdExtractor.getWidgetId(metricsCard));
        setExtrasMetaData(metricsCard);
    }

    /**
     * @return the position of metric
     */
    public int getPosition() {
        return position;
    }

    /**
     * @return Channel of the metric
     */
    public ContentChannel getChannel() {
        return channel;
    }

    public String getAsinLinkParameters() {
        return asinsLinkParameters == null ? null : asinsLinkParameters.getValue();
    }

    /**
     * Resets the furthest scrolled carousel position.
     */
    public void reset() {
        // Does nothing when the impression has no carousel state.
        if (carouselState != null) {
            carouselState.resetFurthestScrolledPosition();
        }
    }

    // Only the next setExtrasMetaData call uses the new count to truncate the ASIN list.
    public void setItemCount(final int itemCount) {
        this.itemCount = itemCount;
    }

    /**
     * @param position   set the new position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * @param templateNumber template id number
     * set the template id
     */
    public void setTemplateIdMetaData(int templateNumber) {
        final String TEMPLATE_ID = "template-id";
        String templateNum = String.valueOf(templateNumber);
        // Marks the impression dirty only when the template number differs from the stored one.
        templateId = updateMetaData(templateId, TEMPLATE_ID, templateNum);
    }

    /**
     * @param cardName set the card name
     */
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * @param extras    card whose extras provide the meta data
     * create meta_data for metrics
     */
    void setExtrasMetaData(final LauncherCard extras) {

        ArrayList<String> asinList = new ArrayList<>();
        Map<String, Object> extrasMetaData = extras.getExtras();
        // Without extras, the ref marker, ASIN, request id and link parameter entries are dropped,
        // while the template id and the last ref marker info remain.
        if (extrasMetaData == null) {
            refMarker = null;
            asins = null;
            requestId = null;
            asinsLinkParameters = null;
            return;
        }

        final String ASINS = "ASINS";
        String asinMetadata = getStringExtra(extrasMetaData, ASINS);
        if (asinMetadata != null) {
            String[] asinList_ = asinMetadata.split(",");
            // The list is cut to itemCount entries: "A,B,C" with itemCount 2 gives "A;B", and with
            // itemCount 5 all three stay.
            String[] truncAsinList = Arrays.copyOf(asinList_,
                    itemCount >= asinList_.length ? asinList_.length : itemCount);
            String asinsWithSemicolon = TextUtils.join(";", truncAsinList);
            final String ASINS_DB_ID = "asins";
            asins = updateMetaData(asins, ASINS_DB_ID, asinsWithSemicolon);
            // Empty entries remain in the joined string but are left out of the list passed to the
            // ref marker info, so "A,,B" stores "A;;B" and passes A and B.
            for (String currASin : truncAsinList) {
                if (!TextUtils.isEmpty(currASin)) {
                    asinList.add(currASin);
                }
            }
        }

        // The ref marker info is rebuilt from the current position, card name, template id and
        // ASINs each time the extras are applied.
        refMarkerInfo = new ImpressionRefInfo(context,channel.getMetricsConfig(),
                WidgetIdExtractor.getRefMarkerPrefix(extras), cardName,
                position, getTemplateId(), asinList, carouselState);
        updateRefMarkerMetaData();

        final String REQUEST_ID = "REQUEST_ID";
        String reqMetadata = getStringExtra(extrasMetaData, REQUEST_ID);
        // A missing request id leaves the previous entry in place, unlike link parameters, which
        // are cleared when missing or empty.
        if (reqMetadata != null) {
            final String REQ_ID = "content-request-id";
            requestId = updateMetaData(requestId, REQ_ID, reqMetadata);
        }

        final String ASINS_LINK_PARAMETERS = "ASINS_LINK_PARAMETERS";
        String alpMetadata = getStringExtra(extrasMetaData, ASINS_LINK_PARAMETERS);
        if (!TextUtils.isEmpty(alpMetadata)) {
            final String ALP_ID = "asins-link-parameters";
            asinsLinkParameters = updateMetaData(asinsLinkParameters, ALP_ID, alpMetadata);
        } else {
            asinsLinkParameters = null;
        }
    }

    // Returns a new entry when none exists, otherwise the same entry with its value updated; an
    // equal value leaves it and isDirty untouched.
    private MetaData updateMetaData(MetaData data, final String id, final String value) {
        if(shouldUpdateData(value, data)) {
            if (data == null) {
                return new MetaData(id, value);
            } else {
                data.setValue(value);
            }
        }
        return data;
    }

    private void updateRefMarkerMetaData() {
        final String REF_OVERRIDE = "ref-override";
        String refNum = refMarkerInfo.getRefMarker();
        refMarker = updateMetaData(refMarker, REF_OVERRIDE, refNum);
    }

    private boolean shouldUpdateData(String currData, MetaData prevData) {
        // Only an existing entry holding an equal value skips the update; everything else marks
        // the impression dirty.
        if(prevData != null && currData.equals(prevData.getValue())) {
            return false;
        }
        isDirty = true;
        return true;
    }

    // A missing key or a value that is not a String both give null.
    private String getStringExtra(Map<String, Object> metaData, String key) {
        String result = null;
        if(metaData == null) {
            return null;
        }
        Object data = metaData.get(key);
        if(data != null && data instanceof String) {
            result = (String)data;
        }
        return result;
    }

    /**
     * @param c context.
     * Report the metric
     */
    public final void reportMetric(Context c) {
        doReportMetric(c);
    }

    public String getSubPageType() {
        return cardName;
    }

    public int getTemplateId() {
        // Parses the stored template id string back to an int; the constructor always stores one
        // before this can be called.
        return Integer.parseInt(templateId.getValue());
    }

    public ImpressionRefInfo getRefMarkerInfo() {
        return refMarkerInfo;
    }

    /**
     * @param c context.
     * Report the metric
     */
    protected abstract void doReportMetric(final Context c);

    /**
     * {@link ExternalCardImpression.Factory} is a simple Factory to
     * create metrics
     */
    public interface Factory {
        ExternalCardImpression getImpression(LauncherCard c, int position,ContentChannel channelImpl,
                                             Context context, int count);

        /**
         * @param c a single launcher card.
         * @return an identifier for given card
         */
        String getId(LauncherCard c);
    }

    // By default getImpression returns null, and getId joins producer id and card id with no
    // separator, so producer "p" and card "c" give "pc".
    static Factory factory = new Factory() {
        // internal id used for uniquely identifying an impression.
        public String getId(LauncherCard c) {
            return c.getProducerId() + c.getCardId();
        }

        @Override
        public ExternalCardImpression getImpression(final LauncherCard card, final int position, final ContentChannel channel, final Context context, final int size) {
            return null;
        }
    };
}
