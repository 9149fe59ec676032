/*
 * Tracks impressions of Insider campaign cards, which are cards whose CARD_NAME extra is "ai" and
 * whose fireCardCampaign extra is a String. The shared factory returns null for any other card.
 * For a matching card it builds an id from the base impression id plus the CreativeId and
 * ContentId found in the campaign string, and it creates the impression. The campaign string is
 * parsed as &-separated key=value pairs in both the factory and the constructor. Reporting sends
 * nothing.
 */
package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.images.extractor.CarouselImageState;
import com.amazon.firecard.view.images.extractor.CarouselStates;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * {@link ExternalCardImpression} for Insider.
 */
class InsiderCardImpression extends ExternalCardImpression {

    private static final String TAG = FireLog.getTag(InsiderCardImpression.class);

    static ExternalCardImpression.Factory factory = new ExternalCardImpression.Factory() {
            @Override
        public String getId(final LauncherCard card) {
            // Returning null signals that this factory does not handle the card.
            if (!appliesTo(card)) {
                return null;
            }
            // Example: with campaign "CreativeId=12&ContentId=7" the id becomes the base id
            // followed by "&12&7". A missing key is appended by StringBuilder as the text "null".
            final StringBuilder idBuilder
                = new StringBuilder(ExternalCardImpression.factory.getId(card));
            idBuilder.append("&");
            parseFormData(getCampaignExtra(card), new FormDataParseCallback() {
                @Override
                public void onSuccess(final SimpleArrayMap<String, String> formData) {
                    addCampaignIds(formData);
                }

                @Override
                public void onFailure(final SimpleArrayMap<String, String> formData) {
                    // Malformed pairs do not change how the id is built: the well-formed pairs
                    // still arrive here and are used the same way as on success.
                    addCampaignIds(formData);
                }

                private void addCampaignIds(final SimpleArrayMap<String, String> formData) {
                    idBuilder.append(formData.get("CreativeId"));
                    idBuilder.append("&");
                    idBuilder.append(formData.get("ContentId"));
                }
            });
            return idBuilder.toString();
        }

        @Override
        public ExternalCardImpression getImpression(
            final LauncherCard card, final int position, final ContentChannel channel,
            final Context context, final int itemCount) {
            if (!appliesTo(card)) {
                return null;
            }
            return new InsiderCardImpression(card, position, channel, context, itemCount);
        }

        private boolean appliesTo(final LauncherCard card) {
            return "ai".equals(card.getExtra("CARD_NAME"))
                && card.getExtra("fireCardCampaign") instanceof String;
        }
    };

    private final String insiderCampaignExtra;

    private SimpleArrayMap<String, String> formData;
    private boolean malFormData;

    private interface FormDataParseCallback {
        void onSuccess(SimpleArrayMap<String, String> formData);
        void onFailure(SimpleArrayMap<String, String> formData);
    }

    /**
     * Splits on "&" and then on "=", keeping only pairs with exactly two non-empty parts. Any
     * other pair is logged and skipped, and it sends the result to onFailure instead of onSuccess.
     * Either way the callback receives every pair that did parse.
     */
    private static void parseFormData(
        final String formData, final FormDataParseCallback parseCallback) {
        // This is not handling encoding at all.
        String keyValuePairs[] = TextUtils.split(formData, "&");

        boolean isBadFormat = false;

        SimpleArrayMap<String, String> parsedData
            = new SimpleArrayMap<String, String>(keyValuePairs.length);
        for (String keyValuePair : keyValuePairs) {
            String keyValueString[] = TextUtils.split(keyValuePair, "=");
            // Example: "a=b=c" splits into three parts and "a=" has an empty value, so both count
            // as bad format.
            if (keyValueString.length != 2
                || TextUtils.isEmpty(keyValueString[0])
                || TextUtils.isEmpty(keyValueString[1])
                ) {
                isBadFormat = true;
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, "Improper key/value format: " + keyValuePair);
                }
                continue;
            }
            parsedData.put(keyValueString[0], keyValueString[1]);
        }

        if (!isBadFormat) {
            parseCallback.onSuccess(parsedData);
        } else {
            parseCallback.onFailure(parsedData);
        }
    }

    private InsiderCardImpression(final LauncherCard card, final int dataSourcePosition,
        final ContentChannel channel, final Context context, final int itemsShown) {
        // The carousel state passed to the base class is looked up by the card's unique id and its
        // first template.
        super(card, dataSourcePosition, channel, context, itemsShown,
            CarouselImageState.get(CarouselStates.getInstance(), context, card.getUniqueId(),
                card.getFirstTemplate()));
        insiderCampaignExtra = getCampaignExtra(card);
        // The malFormData flag records whether any pair was malformed; formData is kept in both
        // cases.
        parseFormData(insiderCampaignExtra, new FormDataParseCallback() {
            @Override
            public void onSuccess(final SimpleArrayMap<String, String> formData) {
                InsiderCardImpression.this.formData = formData;
            }

            @Override
            public void onFailure(final SimpleArrayMap<String, String> formData) {
                InsiderCardImpression.this.formData = formData;
                InsiderCardImpression.this.malFormData = true;
            }
        });
    }

    private static String getCampaignExtra(final LauncherCard card) {
        Object campaignObject = card.getExtra("fireCardCampaign");
        // A missing or non-String extra becomes an empty string, so parsing never receives null.
        return campaignObject instanceof String ? (String) campaignObject : "";
    }

    @Override
    protected void doReportMetric(final Context context) {
        // Nothing is reported for Insider cards.
    }
}
