/*
 * Publishes ad events as JSON messages on the ODOT queue. publish filters on the module switch,
 * supported event types, non-null reporting info, expired unserved slots and a FIRST_PARTY_ADS
 * provider. publishMetric then writes one JSON object from slot data, the ads context, the page
 * entry event and weblab treatments, and hands its bytes to OdotHelper. Any exception while
 * building or queuing is logged and recorded as an odot_publish_fail ad metric rather than thrown.
 */
package com.amazon.firelauncher.metrics.viewability;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PhoenixModules;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.account.MapAccess;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firecard.utility.weblab.WeblabUtils;
import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.ads.AdsRefreshManager;
import com.amazon.firelauncher.ads.StaticAdWeblabs;
import com.amazon.firelauncher.consumercontext.AdsContextProvider;
import com.amazon.firelauncher.consumercontext.AdsContextProviderHolder;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.weblab.SimpleWeblab;
import com.amazon.firemetrics.AdMetric;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

class OdotPublisher implements Publisher {
    final static String TAG = FireLog.getTag(OdotPublisher.class);
    /**
     * Only these five event types are published; events of any other type are dropped in publish.
     */
    private static final Set<EventType> SUPPORTED_EVENTS = Collections.unmodifiableSet(new HashSet(Arrays.asList(new EventType[]{EventType.IMPRESSION, EventType.VIEWABLE_IMPRESSION_GROUPM, EventType.VIEWABLE_IMPRESSION_MRC, EventType.CLICK, EventType.FEEDBACK})));
    private final AdsContextProviderHolder adsContextProviderHolder;
    private final AdsRefreshManager adsRefreshManager;
    private final Context context;
    private final MapAccess mapAccess;
    private final StaticAdWeblabs clientWeblabProvider;
    private final OdotHelper odotHelper;
    private final MetricReporter metricReporter;
    private final ObjectMapper objectMapper;
    private final String appVersion;
    private final WeblabController weblabController;

    OdotPublisher(Context context) {
        this(context, LauncherState.getAdsContextProviderHolder(), LauncherState.getAdsRefreshManager(), AccountUtils.getMapAccess(context), new OdotHelper(), SharedObjectMapper.instance(), MetricReporterProvider.getMetricReporter(context), WeblabUtils.getWeblabController(context), StaticAdWeblabs.INSTANCE);
    }

    OdotPublisher(Context context, AdsContextProviderHolder adsContextProviderHolder, AdsRefreshManager adsRefreshManager, MapAccess mapAccess, OdotHelper odotHelper, ObjectMapper objectMapper, MetricReporter metricReporter, WeblabController weblabController, StaticAdWeblabs staticAdWeblabs) {
        // Keeps the application context, so the publisher does not hold on to whatever context the
        // caller passed.
        this.context = context.getApplicationContext();
        this.adsContextProviderHolder = adsContextProviderHolder;
        this.adsRefreshManager = adsRefreshManager;
        this.mapAccess = mapAccess;
        this.odotHelper = odotHelper;
        this.objectMapper = objectMapper;
        this.metricReporter = metricReporter;
        // Read once here and reused for every message.
        this.appVersion = RuntimeUtils.getAppVersionName(this.context);
        this.weblabController = weblabController;
        this.clientWeblabProvider = staticAdWeblabs;
    }

    @Override
    public void publish(@Nonnull Event event, @Nonnull SlotMetricInfo slotMetricInfo) {
        // Checked on every call, so toggling the module takes effect with the next event.
        if (!PhoenixModules.ODOT.isEnabled(this.context)) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Skip reporting because ODOT is not enabled");
            }
        } else if (SUPPORTED_EVENTS.contains(event.getEventType()) && slotMetricInfo.getMetricReportingInfo() != null) {
            if (AdUtil.isExpiredUnservedSlot(slotMetricInfo)) {
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, String.format("Skip reporting for expired unserved slot %s", new Object[]{slotMetricInfo.getSlotName()}));
                }
                return;
            }
            // publishMetric runs once per FIRST_PARTY_ADS provider, so a slot listing two such
            // providers sends two messages and one with none sends nothing.
            for (MetricReportingInfo.Provider provider : slotMetricInfo.getMetricReportingInfo().getProviders()) {
                if ("FIRST_PARTY_ADS".equals(provider.getType())) {
                    publishMetric(event, slotMetricInfo);
                }
            }
        }
    }

    /**
     * Builds the message in memory as UTF-8 JSON. Any exception, from the generator, the ads
     * context, the refresh manager or the queue call, lands in the catch block and is reported
     * under the exception's simple class name.
     */
    private void publishMetric(Event event, SlotMetricInfo slotMetricInfo) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            JsonGenerator generator = this.objectMapper.getFactory().createGenerator(outputStream, JsonEncoding.UTF8);
            AdsContextProvider adsContextProvider = this.adsContextProviderHolder.getAdsContextProvider();
            generator.writeStartObject();
            generator.writeStringField("impression_key", slotMetricInfo.getImpressionId());
            generator.writeStringField("advertising_id", adsContextProvider.getAttribute("advertisingId"));
            generator.writeStringField("sis_id", adsContextProvider.getAttribute("sisId"));
            generator.writeNumberField("time_utc", slotMetricInfo.getTimeUTC());
            generator.writeStringField("orientation", slotMetricInfo.getOrientation());
            generator.writeStringField("page_type", getScreenId(slotMetricInfo));
            generator.writeStringField("slot_name", slotMetricInfo.getSlotName());
            generator.writeStringField("os_version", String.valueOf(Build.VERSION.SDK_INT));
            generator.writeStringField("software_version", this.appVersion);
            generator.writeStringField("event_type", event.name());
            generator.writeStringField("category", getCategory(event.getEventType()));
            generator.writeStringField("event_status", "success");

            Enum lastPageEntryEvent = this.adsRefreshManager.getLastPageEntryEvent(slotMetricInfo.getPageType());
            generator.writeStringField("event_trigger", lastPageEntryEvent.name());

            // reasonUnserved takes precedence over reasonReplacement; the field is left out only
            // when both are null.
            String unservedReason = null;
            if (slotMetricInfo.getMetricReportingInfo().getReasonUnserved() != null) {
                unservedReason = slotMetricInfo.getMetricReportingInfo().getReasonUnserved();
            } else {
                unservedReason = slotMetricInfo.getMetricReportingInfo().getReasonReplacement();
            }
            if (unservedReason != null) {
                generator.writeStringField("unserved_reason", unservedReason);
            }

            writeWeblabInfo(slotMetricInfo, generator);
            writeFieldIfNonNull(generator, "otad_status", adsContextProvider.getOtadStatus());
            writeFieldIfNonNull(generator, "otad_eligibility", adsContextProvider.getOtadEligibility());

            // Only FEEDBACK events carry user_feedback; getCategory still labels them IMPRESSION.
            if (EventType.FEEDBACK == event.getEventType()) {
                generator.writeStringField("user_feedback", event.getUserFeedback());
            }
            generator.writeStringField("line_of_business", "3");
            generator.writeEndObject();
            // Closing flushes the generator into the stream; calling toByteArray before this would
            // miss buffered output.
            generator.close();

            if (BuildTypeBasedDebugSettings.getInstance().shouldLogMetrics() && FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, String.format("Publishing metric, event: %s", outputStream.toString()));
            }
            // Queued for whichever account MapAccess reports at send time.
            this.odotHelper.queueMessage(this.context, this.mapAccess.getAccount(), "dtcp.wcap", outputStream.toByteArray());
        } catch (Exception e) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error publishing to odot: " + e.getMessage());
            }
            reportFailureMetric(slotMetricInfo, e.getClass().getSimpleName());
        }
    }

    /**
     * Builds weblab_info as comma-joined name:treatment pairs: first every entry from the
     * reporting info's map, then each client weblab active for the slot's screen id. A client
     * weblab with no gate is always included; a gated one is included only when its gate,
     * evaluated as a two-treatment weblab defaulting to C, returns T1. Example: map {A=T1} plus an
     * ungated client weblab B in C gives A:T1,B:C. The field is omitted when the list is empty.
     */
    private void writeWeblabInfo(SlotMetricInfo slotMetricInfo, JsonGenerator generator) throws IOException {
        Map<String, String> weblabMap = slotMetricInfo.getMetricReportingInfo().getWeblabInfo();
        List<Weblab> clientWeblabs = this.clientWeblabProvider.getActiveWeblabs(getScreenId(slotMetricInfo));
        List<String> weblabInfo = new ArrayList(weblabMap.size() + clientWeblabs.size());
        if (!weblabMap.isEmpty()) {
            for (Map.Entry<String, String> mapEntry : weblabMap.entrySet()) {
                weblabInfo.add(mapEntry.getKey() + ":" + mapEntry.getValue());
            }
        }
        for (Weblab weblab : clientWeblabs) {
            String gate = weblab.getGate();
            Weblab.Treatment gateTreatment = Weblab.Treatment.T1;
            if (!TextUtils.isEmpty(gate)) {
                // getTreatmentAndRecordTrigger records a trigger, so the gate is triggered
                // whenever it is evaluated, even when the weblab itself is then left out.
                gateTreatment = this.weblabController.getTreatmentAndRecordTrigger(SimpleWeblab.builder(gate).withDefaultTreatment(Weblab.Treatment.C).withTreatmentCount(2).build());
            }
            if (Weblab.Treatment.T1.equals(gateTreatment)) {
                weblabInfo.add(weblab.getName() + ":" + this.weblabController.getTreatmentAndRecordTrigger(weblab).name());
            }
        }
        if (!weblabInfo.isEmpty()) {
            generator.writeStringField("weblab_info", TextUtils.join(",", weblabInfo));
        }
    }

    /**
     * Omits the key entirely rather than writing a JSON null.
     */
    private void writeFieldIfNonNull(JsonGenerator generator, String key, String value) throws IOException {
        if (value != null) {
            generator.writeStringField(key, value);
        }
    }

    /**
     * Takes the screen_id property of the first FIRST_PARTY_ADS provider; when that is missing or
     * empty it falls back to TABLET_LAUNCHER_ plus the page type, so page type HOME yields
     * TABLET_LAUNCHER_HOME. Used for both page_type and the client weblab lookup, so both see the
     * same id.
     */
    private String getScreenId(SlotMetricInfo slotMetricInfo) {
        String screenId = null;
        for (MetricReportingInfo.Provider provider : slotMetricInfo.getMetricReportingInfo().getProviders()) {
            if ("FIRST_PARTY_ADS".equals(provider.getType())) {
                screenId = provider.getProperties().get("screen_id");
                break;
            }
        }
        if (TextUtils.isEmpty(screenId)) {
            return "TABLET_LAUNCHER_" + slotMetricInfo.getPageType();
        }
        return screenId;
    }

    /**
     * Records the failure as an ad engagement metric tagged with slot name, page type and reason;
     * if the metric fails validation, RuntimeUtils.warnOrDie handles it instead of an exception
     * leaving publish.
     */
    private void reportFailureMetric(SlotMetricInfo slotMetricInfo, String reason) {
        AdMetric adMetric = new AdMetric(MetricsComponent.AD_ENGAGEMENT.toString(), "odot_publish_fail");
        adMetric.addProducer(slotMetricInfo.getSlotName());
        adMetric.addTarget(slotMetricInfo.getPageType());
        adMetric.addReason(reason);
        try {
            this.metricReporter.record(adMetric);
        } catch (MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Error recording metric. Message: " + e.getMessage());
        }
    }

    /**
     * Every event other than CLICK, including FEEDBACK and both viewable impression types, is
     * categorised as IMPRESSION.
     */
    private String getCategory(EventType eventType) {
        return eventType == EventType.CLICK ? "CLICK" : "IMPRESSION";
    }
}
