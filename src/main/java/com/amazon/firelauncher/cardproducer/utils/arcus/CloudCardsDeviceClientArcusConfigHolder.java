/*
 * Supplies the default network settings for the cloud cards client as one JSON object: a handful
 * of sync and size settings plus endpoint descriptions for three regions. The segment list is
 * always empty, and constructBaseline builds the whole object in one chained expression, so every
 * key is present on each call. All endpoint entries share one key scheme, an operation name
 * followed by an underscore and a region. They also share one value shape of scheme, authority,
 * root and version, so an entry is found by joining operation and region.
 */
package com.amazon.firelauncher.cardproducer.utils.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds ArcusConfig for network configurations for use with CloudCardsDeviceClient instances.
 */
public class CloudCardsDeviceClientArcusConfigHolder extends ArcusConfigHolder {

    /**
     * Tag derived from this class through FireLog; it is the only value the constructor passes to
     * the parent class.
     */
    private static final String TAG = FireLog.getTag(CloudCardsDeviceClientArcusConfigHolder.class);

    /**
     * Takes no arguments, so every instance produces the same segment list and baseline; nothing
     * here depends on device or account state.
     */
    public CloudCardsDeviceClientArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        // A new empty list is returned on each call, so this holder defines no segment, and a
        // caller that adds to the list does not change what later calls return.
        return new ArrayList<>();
    }

    /**
     * Endpoints are written out per region rather than built in a loop. Each of us-east-1,
     * us-west-2 and eu-west-1 carries the same ten operations: register_context, update_context,
     * get_cards, get_target_cards, get_producer_cards, send_events, sync_cards, refresh_cards,
     * refresh_producers_for_target and search_cards. Every entry uses scheme https and an
     * authority whose host name embeds the same region as the key suffix. Adding a region means
     * copying all ten entries with the new suffix and host; leaving one out means a lookup for
     * that operation and region finds no key.
     */
    @Override
    protected JSONObject constructBaseline() throws JSONException {
        // Roots differ by operation. context serves both register_context and update_context, and
        // cards serves get_cards, sync_cards and refresh_cards. The others are events,
        // search/cards, target/producers, and two paths with braced names, target/{targetId}/cards
        // and producer/{producerId}/cards, which are left unsubstituted here. Version is 1 for the
        // first seven operations and 2 for refresh_cards, refresh_producers_for_target and
        // search_cards, so get_cards and refresh_cards share the root cards and differ only by
        // version.
        JSONObject baseline = new JSONObject();
        // The first six keys are settings rather than endpoints. sync_period_seconds of 86400 is
        // 24 × 60 × 60, one day, and periodic_sync_interval_minutes of 60 is one hour. The
        // producer_sync_interval_minutes object maps a single producer name to 480 minutes, eight
        // hours. enable is true while enable_sync_cards is false, and
        // cloud_cards_api_payload_limit of 4194304 equals 4 × 1024 × 1024. The interval keys mix
        // units, seconds for the period and minutes for the other two, so any change must match
        // the unit in the key name.
        baseline.put("sync_period_seconds", 86400)
                .put("enable", true)
                .put("producer_sync_interval_minutes", new JSONObject()
                        .put("MarioInsiderFireCardProducer", 480))
                .put("periodic_sync_interval_minutes", 60)
                .put("enable_sync_cards", false)
                .put("cloud_cards_api_payload_limit",4194304)
                .put(
                        "register_context_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "context")
                                .put("version", 1))
                .put(
                        "update_context_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "context")
                                .put("version", 1))
                .put(
                        "get_cards_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 1))
                .put(
                        "get_target_cards_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "target/{targetId}/cards")
                                .put("version", 1))
                .put(
                        "get_producer_cards_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "producer/{producerId}/cards")
                                .put("version", 1))
                .put(
                        "send_events_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "events")
                                .put("version", 1))
                .put(
                        "sync_cards_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 1))
                .put(
                        "refresh_cards_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 2))
                .put(
                        "refresh_producers_for_target_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "target/producers")
                                .put("version", 2))
                .put(
                        "search_cards_us-east-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-east-1.prod.fire-card.devices.a2z.com")
                                .put("root", "search/cards")
                                .put("version", 2))
                .put(
                        "register_context_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "context")
                                .put("version", 1))
                .put(
                        "update_context_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "context")
                                .put("version", 1))
                .put(
                        "get_cards_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 1))
                .put(
                        "get_target_cards_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "target/{targetId}/cards")
                                .put("version", 1))
                .put(
                        "get_producer_cards_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "producer/{producerId}/cards")
                                .put("version", 1))
                .put(
                        "send_events_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "events")
                                .put("version", 1))
                .put(
                        "sync_cards_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 1))
                .put(
                        "refresh_cards_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 2))
                .put(
                        "refresh_producers_for_target_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "target/producers")
                                .put("version", 2))
                .put(
                        "search_cards_us-west-2",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.us-west-2.prod.fire-card.devices.a2z.com")
                                .put("root", "search/cards")
                                .put("version", 2))
                .put(
                        "register_context_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "context")
                                .put("version", 1))
                .put(
                        "update_context_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "context")
                                .put("version", 1))
                .put(
                        "get_cards_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 1))
                .put(
                        "get_target_cards_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "target/{targetId}/cards")
                                .put("version", 1))
                .put(
                        "get_producer_cards_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "producer/{producerId}/cards")
                                .put("version", 1))
                .put(
                        "send_events_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "events")
                                .put("version", 1))
                .put(
                        "sync_cards_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 1))
                .put(
                        "refresh_cards_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "cards")
                                .put("version", 2))
                .put(
                        "refresh_producers_for_target_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "target/producers")
                                .put("version", 2))
                .put(
                        "search_cards_eu-west-1",
                        new JSONObject()
                                .put("scheme", "https")
                                .put(
                                        "authority",
                                        "consumer-api.eu-west-1.prod.fire-card.devices.a2z.com")
                                .put("root", "search/cards")
                                .put("version", 2));
        // The returned object holds 36 top-level keys, six settings plus ten operations for each
        // of three regions; because org.json put replaces an existing key instead of failing, a
        // duplicated key in the chain would silently keep only its last value.
        return baseline;
    }
}
