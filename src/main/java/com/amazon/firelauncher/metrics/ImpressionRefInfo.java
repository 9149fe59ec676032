package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.firecard.view.images.extractor.CarouselImageState;
import com.amazon.firehome.metrics.LauncherImpressionEvent;

import java.util.ArrayList;

/**
 * Builds a standardized ref marker string for Metrics Impression events
 * Launcher events have the following structure:
 * Prefix_{KEY}_{VALUE}_{KEY2}_{Value2}...
 * For Carousels of rec cards 4 values must be calculated that are widget id, template id, card position and orientation
 * We construct the one unique ref string from 3 sources
 * Prefix - Cached once
 * TemplateId, CardPosition - Sent through by client
 * Orientation - Queried from Configuration
 */
public final class ImpressionRefInfo extends RefMarkerInfo implements CardRefMarkerInfo {

    /**
     * Fixed at construction. toBundle pairs it with the time the bundle is built.
     */
    private final long timeStamp;
    private final ArrayList<String> asins;
    private final CarouselImageState carouselState;
    private final boolean isPrefixPresent;

    /**
     * @param context   - context is used to get the configuration of device (orientation/type)
     * @param config    - The MetricsConfig will provide us the REF marker prefix
     * @param position  - position is the current card we want to create an impression for
     * @param templateId- templateId is the template of the card
     * @param asins     - asins are the asins present on the card
     * @param widgetId  - name that identifies the card
     */
    public ImpressionRefInfo(final Context context, final MetricsConfig config, final String prefix,
                             final String widgetId, final int position, final int templateId,
                             final ArrayList<String> asins, final CarouselImageState carouselState) {
        // An explicit prefix takes precedence over the configured one, and isPrefixPresent records
        // which was used.
        super(context, prefix != null ? prefix : config.getImpressionRefMarkerPrefix(), config);
        this.timeStamp = System.currentTimeMillis();

        this.asins = asins;
        this.carouselState = carouselState;
        this.isPrefixPresent = (prefix != null);

        // Substitutes "undef" so the widget slot in the marker is never empty.
        setComponent(WIDGET_ID, TextUtils.isEmpty(widgetId) ? "undef" : widgetId);
        setComponent(TEMPLATE_ID, Integer.toString(templateId));
        setComponent(CARD_POSITION, Integer.toString(position));
    }

    @Override
    public String getRefMarker() {
        // The carousel state is read on every call, so the furthest scrolled position reflects
        // scrolling up to now.
        if (carouselState != null) {
            setComponent(FURTHEST_SCROLLED_POSITION,
                    Integer.toString(carouselState.getFurthestScrolledPosition()));

            // With an explicit prefix the widget id is left out of the marker but still goes into
            // the bundle.
            if (isPrefixPresent) {
                return buildRefMarker(PREFIX, TEMPLATE_ID, CARD_POSITION, FURTHEST_SCROLLED_POSITION,
                        DEVICE_TYPE, ORIENTATION);
            } else {
                return buildRefMarker(PREFIX, WIDGET_ID, TEMPLATE_ID, CARD_POSITION,
                        FURTHEST_SCROLLED_POSITION, DEVICE_TYPE, ORIENTATION);
            }
        } else {
            if (isPrefixPresent) {
                return buildRefMarker(PREFIX, TEMPLATE_ID, CARD_POSITION, DEVICE_TYPE, ORIENTATION);
            } else {
                return buildRefMarker(PREFIX, WIDGET_ID, TEMPLATE_ID, CARD_POSITION,
                        DEVICE_TYPE, ORIENTATION);
            }
        }
    }

    @Override
    protected Bundle toBundle() {
        // TEMPLATE_ID and CARD_POSITION were written with Integer.toString in the constructor, so
        // parseInt reads them back as the same integers.
        return new LauncherImpressionEvent.Builder(asins, timeStamp, System.currentTimeMillis()).
                withChannel(getComponent(CHANNEL)).
                withWidget(getComponent(WIDGET_ID)).
                withTemplateId(Integer.parseInt(getComponent(TEMPLATE_ID))).
                withCardPosition(Integer.parseInt(getComponent(CARD_POSITION))).
                withDeviceType(getComponent(DEVICE_TYPE)).toBundle();
    }
}
