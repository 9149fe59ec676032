/*
 * Supplies a fixed configuration to the ArcusConfigHolder superclass: a baseline JSON object plus
 * three Segment objects, each pairing an override JSON object with a list of ArcusRule conditions.
 * Keys have the forms stores_unavailable_<id>, stores_unavailable_<id>_<suffix>,
 * has_sideload_library_<id> or has_sideload_library_<id>_<suffix>, plus one
 * stores_unavailable_device_default key. Values are JSON arrays of upper-case tokens such as SHOP,
 * PRIME, MP3 and VIDEO, or JSON null. The overridden hooks (constructBaseline, constructSegment,
 * and each segment's constructOverride and constructRules) build new objects on every call and
 * share no state, so they give the same content whatever order they are called in.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.arcus.ArcusRule;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the log tag, this class has no fields; all of its content is built by the overridden
 * construct methods. JSON object keys are distinct only by exact text, so a key with a different
 * id or two-letter suffix is a separate entry. To extend coverage to a new id or suffix, add its
 * keys to the baseline and to each segment whose override should also change them.
 */
public class TabSuppressionArcusConfigHolder extends ArcusConfigHolder {
    /**
     * Log tag computed once, when the class is initialised, by calling FireLog.getTag on this
     * class. It is the only value the constructor passes up, so every instance hands the
     * superclass the same tag.
     */
    private static final String TAG = FireLog.getTag(TabSuppressionArcusConfigHolder.class);

    /**
     * Takes no arguments, so nothing can be supplied by the caller. Any two instances are built
     * the same way and yield identical baseline and segment content.
     */
    public TabSuppressionArcusConfigHolder() {
        // The superclass constructor receives the shared tag; Java requires this call to come
        // before any other statement in the constructor.
        super(TAG);
    }

    /**
     * Returns three segments in the order of the add calls. The first is keyed on one DeviceType
     * value, the second on a launcherRelease number below 34 together with an application
     * identifier, and the third on DeviceType membership in a list of 43 values. Each is an
     * anonymous Segment subclass, so its override and rules are rebuilt whenever its methods run
     * rather than stored. Reordering the add calls reorders the returned list.
     */
    @Override
    protected List<Segment> constructSegment() {
        // A fresh list on every call, so a caller that adds to or removes from the returned list
        // leaves later calls unaffected.
        List<Segment> segments = new ArrayList<>();
        // First segment. Its override sets many has_sideload_library and stores_unavailable keys
        // to JSON null and gives each listed per-id stores_unavailable key a wide array of seven
        // or eight tokens. For example, stores_unavailable_A13V1IB3VIYZZH_US, an array in the
        // baseline and in the second segment, is JSON null here. It also carries
        // stores_unavailable_device_default, which appears in no other object in this class.
        segments.add(new Segment() {
            // Overrides the segment's override hook. The throws clause follows from the org.json
            // put methods, which declare the checked JSONException.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                // JSONObject.NULL is the org.json sentinel for JSON null; in org.json, put(key,
                // null) removes the key instead, so the sentinel is what keeps each key present
                // with an explicit null. put also replaces any earlier value under the same key,
                // so a key put twice, such as has_sideload_library_A13V1IB3VIYZZH or
                // stores_unavailable_ATVPDKIKX0DER, keeps only its last value. Arrays that include
                // NEWSSTAND hold eight tokens; those for A1F83G8C2ARO7P, A1PA6795UKMFR9,
                // ATVPDKIKX0DER and device_default omit it and hold seven. The baseline's
                // stores_unavailable_A1F83G8C2ARO7P, by contrast, holds three: MP3, PRIME, SHOP.
                return new JSONObject()
                    .put("has_sideload_library_A13V1IB3VIYZZH", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_BE", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_BL", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_CH", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_FR", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_GF", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_GP", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_LU", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_MC", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_MF", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_MQ", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_NC", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_PF", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_PM", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_RE", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_US", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_WF", JSONObject.NULL)
                    .put("has_sideload_library_A13V1IB3VIYZZH_YT", JSONObject.NULL)

                    .put("has_sideload_library_A1805IZSGTT6HS", JSONObject.NULL)
                    .put("has_sideload_library_A1805IZSGTT6HS_NL", JSONObject.NULL)
                    .put("has_sideload_library_A1805IZSGTT6HS_US", JSONObject.NULL)

                    .put("has_sideload_library_A1AM78C64UM0Y8", JSONObject.NULL)
                    .put("has_sideload_library_A1AM78C64UM0Y8_MX", JSONObject.NULL)

                    .put("has_sideload_library_A1F83G8C2ARO7P", JSONObject.NULL)
                    .put("has_sideload_library_A1F83G8C2ARO7P_GI", JSONObject.NULL)
                    .put("has_sideload_library_A1F83G8C2ARO7P_IE", JSONObject.NULL)
                    .put("has_sideload_library_A1F83G8C2ARO7P_IO", JSONObject.NULL)
                    .put("has_sideload_library_A1F83G8C2ARO7P_US", JSONObject.NULL)
                    .put("has_sideload_library_A1F83G8C2ARO7P_VG", JSONObject.NULL)

                    .put("has_sideload_library_A1M3WC0SJ3A38T", JSONObject.NULL)
                    .put("has_sideload_library_A1M3WC0SJ3A38T_NL", JSONObject.NULL)
                    .put("has_sideload_library_A1M3WC0SJ3A38T_US", JSONObject.NULL)

                    .put("has_sideload_library_A1PA6795UKMFR9", JSONObject.NULL)
                    .put("has_sideload_library_A1PA6795UKMFR9_AT", JSONObject.NULL)
                    .put("has_sideload_library_A1PA6795UKMFR9_CH", JSONObject.NULL)
                    .put("has_sideload_library_A1PA6795UKMFR9_LI", JSONObject.NULL)
                    .put("has_sideload_library_A1PA6795UKMFR9_LU", JSONObject.NULL)
                    .put("has_sideload_library_A1PA6795UKMFR9_US", JSONObject.NULL)

                    .put("has_sideload_library_A1RKKUPIHCS9HS", JSONObject.NULL)
                    .put("has_sideload_library_A1RKKUPIHCS9HS_AD", JSONObject.NULL)
                    .put("has_sideload_library_A1RKKUPIHCS9HS_ES", JSONObject.NULL)
                    .put("has_sideload_library_A1RKKUPIHCS9HS_US", JSONObject.NULL)

                    .put("has_sideload_library_A21TJRUUN4KGV", JSONObject.NULL)
                    .put("has_sideload_library_A21TJRUUN4KGV_IN", JSONObject.NULL)
                    .put("has_sideload_library_A21TJRUUN4KGV_US", JSONObject.NULL)

                    .put("has_sideload_library_A2EUQ1WTGCTBG2", JSONObject.NULL)
                    .put("has_sideload_library_A2EUQ1WTGCTBG2_CA", JSONObject.NULL)
                    .put("has_sideload_library_A2EUQ1WTGCTBG2_US", JSONObject.NULL)

                    .put("has_sideload_library_A2Q3Y263D00KWC", JSONObject.NULL)
                    .put("has_sideload_library_A2Q3Y263D00KWC_BR", JSONObject.NULL)
                    .put("has_sideload_library_A2Q3Y263D00KWC_US", JSONObject.NULL)

                    .put("has_sideload_library_A2XZLSVIQ0F4JT", JSONObject.NULL)
                    .put("has_sideload_library_A2XZLSVIQ0F4JT_IN", JSONObject.NULL)
                    .put("has_sideload_library_A2XZLSVIQ0F4JT_US", JSONObject.NULL)

                    .put("has_sideload_library_A38NPJYVS5YHNH", JSONObject.NULL)
                    .put("has_sideload_library_A38NPJYVS5YHNH_RU", JSONObject.NULL)
                    .put("has_sideload_library_A38NPJYVS5YHNH_US", JSONObject.NULL)
                    .put("has_sideload_library_A38NPJYVS5YHNH_RU", JSONObject.NULL)

                    .put("has_sideload_library_A39IBJ37TRP1C6", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_AU", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_CC", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_CK", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_CX", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_HM", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_NF", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_NZ", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_TK", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_US", JSONObject.NULL)

                    .put("has_sideload_library_AD2EMQ3L3PG8S", JSONObject.NULL)
                    .put("has_sideload_library_AD2EMQ3L3PG8S_RU", JSONObject.NULL)
                    .put("has_sideload_library_AD2EMQ3L3PG8S_US", JSONObject.NULL)

                    .put("has_sideload_library_APJ6JRA9NG5V4", JSONObject.NULL)
                    .put("has_sideload_library_APJ6JRA9NG5V4_CH", JSONObject.NULL)
                    .put("has_sideload_library_APJ6JRA9NG5V4_IT", JSONObject.NULL)
                    .put("has_sideload_library_APJ6JRA9NG5V4_SM", JSONObject.NULL)
                    .put("has_sideload_library_APJ6JRA9NG5V4_US", JSONObject.NULL)
                    .put("has_sideload_library_APJ6JRA9NG5V4_VA", JSONObject.NULL)

                    .put("has_sideload_library_ATVPDKIKX0DER", JSONObject.NULL)
                    .put("has_sideload_library_APJ6JRA9NG5V4_VA", JSONObject.NULL)

                    .put("stores_unavailable_A13V1IB3VIYZZH_BE", JSONObject.NULL)
                    .put("stores_unavailable_A13V1IB3VIYZZH_CH", JSONObject.NULL)
                    .put("stores_unavailable_A13V1IB3VIYZZH_CN", JSONObject.NULL)
                    .put("stores_unavailable_A13V1IB3VIYZZH_FR", JSONObject.NULL)
                    .put("stores_unavailable_A13V1IB3VIYZZH_LU", JSONObject.NULL)
                    .put("stores_unavailable_A13V1IB3VIYZZH_MC", JSONObject.NULL)

                    .put("stores_unavailable_A1F83G8C2ARO7P_CN", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_GB", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_GG", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_GI", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_IE", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_IM", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_IO", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_JE", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_US", JSONObject.NULL)
                    .put("stores_unavailable_A1F83G8C2ARO7P_VG", JSONObject.NULL)

                    .put("stores_unavailable_A1PA6795UKMFR9_AT", JSONObject.NULL)
                    .put("stores_unavailable_A1PA6795UKMFR9_CH", JSONObject.NULL)
                    .put("stores_unavailable_A1PA6795UKMFR9_CN", JSONObject.NULL)
                    .put("stores_unavailable_A1PA6795UKMFR9_DE", JSONObject.NULL)
                    .put("stores_unavailable_A1PA6795UKMFR9_LI", JSONObject.NULL)
                    .put("stores_unavailable_A1PA6795UKMFR9_LU", JSONObject.NULL)
                    .put("stores_unavailable_A1PA6795UKMFR9_US", JSONObject.NULL)

                    .put("stores_unavailable_A1RKKUPIHCS9HS_AD", JSONObject.NULL)
                    .put("stores_unavailable_A1RKKUPIHCS9HS_CN", JSONObject.NULL)
                    .put("stores_unavailable_A1RKKUPIHCS9HS_ES", JSONObject.NULL)
                    .put("stores_unavailable_A1RKKUPIHCS9HS_US", JSONObject.NULL)

                    .put("stores_unavailable_A1VC38T7YXB528_CN", JSONObject.NULL)
                    .put("stores_unavailable_A1VC38T7YXB528_JP", JSONObject.NULL)

                    .put("stores_unavailable_A21TJRUUN4KGV_CN", JSONObject.NULL)
                    .put("stores_unavailable_A21TJRUUN4KGV_IN", JSONObject.NULL)
                    .put("stores_unavailable_A21TJRUUN4KGV_US", JSONObject.NULL)

                    .put("stores_unavailable_A2EUQ1WTGCTBG2_CA", JSONObject.NULL)
                    .put("stores_unavailable_A2EUQ1WTGCTBG2_CN", JSONObject.NULL)
                    .put("stores_unavailable_A2EUQ1WTGCTBG2_US", JSONObject.NULL)

                    .put("stores_unavailable_A2Q3Y263D00KWC_BR", JSONObject.NULL)
                    .put("stores_unavailable_A2Q3Y263D00KWC_CN", JSONObject.NULL)
                    .put("stores_unavailable_A2Q3Y263D00KWC_US", JSONObject.NULL)

                    .put("stores_unavailable_A2XZLSVIQ0F4JT_IN", JSONObject.NULL)
                    .put("stores_unavailable_A2XZLSVIQ0F4JT_US", JSONObject.NULL)

                    .put("stores_unavailable_A38NPJYVS5YHNH_RU", JSONObject.NULL)

                    .put("stores_unavailable_A39IBJ37TRP1C6_AU", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_CC", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_CK", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_CN", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_CX", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_HM", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_NF", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_NU", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_NZ", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_TK", JSONObject.NULL)
                    .put("stores_unavailable_A39IBJ37TRP1C6_US", JSONObject.NULL)

                    .put("stores_unavailable_APJ6JRA9NG5V4_CH", JSONObject.NULL)
                    .put("stores_unavailable_APJ6JRA9NG5V4_CN", JSONObject.NULL)
                    .put("stores_unavailable_APJ6JRA9NG5V4_IT", JSONObject.NULL)
                    .put("stores_unavailable_APJ6JRA9NG5V4_SM", JSONObject.NULL)
                    .put("stores_unavailable_APJ6JRA9NG5V4_US", JSONObject.NULL)
                    .put("stores_unavailable_APJ6JRA9NG5V4_VA", JSONObject.NULL)

                    .put("stores_unavailable_ATVPDKIKX0DER_AS", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_CN", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_GU", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_MP", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_PR", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_US", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_VI", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_CR", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_BE", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_PL", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_AU", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_NZ", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_BO", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_CL", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_CO", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_DO", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_EC", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_SV", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_GT", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_HN", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_NI", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_PA", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_PY", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_PE", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_UY", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_BG", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_CY", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_CZ", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_DK", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_EE", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_FI", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_GR", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_IS", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_IE", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_LV", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_LI", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_LT", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_LU", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_MT", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_NO", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_PT", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_SK", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_SE", JSONObject.NULL)

                    .put("stores_unavailable_A1M3WC0SJ3A38T_NL", JSONObject.NULL)
                    .put("stores_unavailable_AD2EMQ3L3PG8S_CN", JSONObject.NULL)
                    .put("stores_unavailable_AAHKV2X7AFYLW_CN", JSONObject.NULL)
                    .put("stores_unavailable_A38NPJYVS5YHNH_US", JSONObject.NULL)
                    .put("stores_unavailable_A1805IZSGTT6HS_CN", JSONObject.NULL)

                    .put("stores_unavailable_A1AM78C64UM0Y8_CN", JSONObject.NULL)
                    .put("stores_unavailable_A13V1IB3VIYZZH_US", JSONObject.NULL)
                    .put("stores_unavailable_A1M3WC0SJ3A38T_US", JSONObject.NULL)
                    .put("has_sideload_library_A39IBJ37TRP1C6_NU", JSONObject.NULL)
                    .put("stores_unavailable_ATVPDKIKX0DER_HU", JSONObject.NULL)

                    .put("stores_unavailable_A13V1IB3VIYZZH",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A1805IZSGTT6HS",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))

                    .put("stores_unavailable_A1AM78C64UM0Y8",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A1F83G8C2ARO7P",
                            new JSONArray().put("AUDIOBOOKS").put("MP3").put("PRIME").put("GAMES").put("APPSTORE")
                                    .put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A1M3WC0SJ3A38T",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A1PA6795UKMFR9",
                            new JSONArray().put("AUDIOBOOKS").put("MP3").put("PRIME").put("GAMES").put("APPSTORE")
                                    .put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A1RKKUPIHCS9HS",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A1VC38T7YXB528",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A21TJRUUN4KGV",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A2Q3Y263D00KWC",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A2XZLSVIQ0F4JT",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A38NPJYVS5YHNH",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A39IBJ37TRP1C6",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_AAHKV2X7AFYLW",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_AD2EMQ3L3PG8S",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_APJ6JRA9NG5V4",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_ATVPDKIKX0DER",
                            new JSONArray().put("AUDIOBOOKS").put("MP3").put("PRIME").put("GAMES").put("APPSTORE")
                                    .put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_ATVPDKIKX0DER",
                            new JSONArray().put("AUDIOBOOKS").put("MP3").put("PRIME").put("GAMES").put("APPSTORE")
                                    .put("VIDEO").put("SHOP"))
                    .put("stores_unavailable_A2EUQ1WTGCTBG2",
                            new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES")
                                    .put("APPSTORE").put("VIDEO").put("SHOP"))

                    .put("stores_unavailable_device_default",
                            new JSONArray().put("AUDIOBOOKS").put("MP3").put("PRIME").put("GAMES").put("APPSTORE")
                                    .put("VIDEO").put("SHOP"));
            }

            // Builds the single condition for the first segment: the string attribute DeviceType
            // compared with one literal id by equalTo. The condition holds for that one value and
            // for no other device type.
            @Override protected List<ArcusRule> constructRules() {
                // The list is declared final only to stop reassignment of the local variable. It
                // stays mutable and is handed back as built.
                final List<ArcusRule> rules = new ArrayList<>();
                // ArcusRule.ofString names a string-typed attribute, equalTo supplies the value to
                // compare against, and build produces the ArcusRule the list stores.
                rules.add(ArcusRule.ofString("DeviceType").equalTo("A2O85NMVNLPKVN").build());
                // The local list is returned directly, not wrapped as unmodifiable. A caller's
                // changes affect only this instance, since the next call builds a new one.
                return rules;
            }
        });
        // Second segment. Its override restates many stores_unavailable arrays from the baseline
        // with NEWSSTAND added. Its rules name a launcherRelease bound and an application
        // identifier; unlike the first and third segments, it has no DeviceType rule.
        segments.add(new Segment() {
            // Unlike the first segment's override, this one uses no JSONObject.NULL values: every
            // key maps to a JSON array.
            @Override protected JSONObject constructOverride() throws JSONException {
                // Compared with the baseline: stores_unavailable_A1F83G8C2ARO7P_GB is [SHOP] there
                // and [NEWSSTAND, SHOP] here. stores_unavailable_ATVPDKIKX0DER_US is [SHOP] there
                // and [NEWSSTAND, SHOP] here. stores_unavailable_A13V1IB3VIYZZH_US is [AUDIOBOOKS,
                // MP3, PRIME, SHOP] there and [AUDIOBOOKS, NEWSSTAND, MP3, PRIME, SHOP] here.
                // Token order can differ too: stores_unavailable_ATVPDKIKX0DER_SE is [SHOP, PRIME]
                // in the baseline and [NEWSSTAND, PRIME, SHOP] here. JSONArray keeps insertion
                // order, so the produced arrays differ in order as well as in length.
                return new JSONObject()
                        .put("stores_unavailable_A13V1IB3VIYZZH_US",
                                new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_CN",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("VIDEO").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_GB",
                                new JSONArray().put("NEWSSTAND").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_GG",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_GI",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_IE",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_IM",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_IO",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_JE",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_US",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1F83G8C2ARO7P_VG",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("SHOP"))
                        .put("stores_unavailable_A1M3WC0SJ3A38T_US",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("SHOP"))
                        .put("stores_unavailable_A1PA6795UKMFR9",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1PA6795UKMFR9_AT",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1PA6795UKMFR9_CH",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1PA6795UKMFR9_CN",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("VIDEO").put("SHOP"))
                        .put("stores_unavailable_A1PA6795UKMFR9_DE",
                                new JSONArray().put("NEWSSTAND").put("SHOP"))
                        .put("stores_unavailable_A1PA6795UKMFR9_LI",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1PA6795UKMFR9_LU",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1PA6795UKMFR9_US",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A1RKKUPIHCS9HS_US",
                                new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A21TJRUUN4KGV_US",
                                new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("SHOP"))
                        .put("stores_unavailable_A2EUQ1WTGCTBG2_US",
                                new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_A2XZLSVIQ0F4JT_US",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("SHOP"))
                        .put("stores_unavailable_A38NPJYVS5YHNH_US",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("SHOP"))
                        .put("stores_unavailable_APJ6JRA9NG5V4_US",
                                new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_AS",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_CN",
                                new JSONArray().put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP").put("VIDEO"))
                        .put("stores_unavailable_ATVPDKIKX0DER_GU",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_MP",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_PR",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_US",
                                new JSONArray().put("NEWSSTAND").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_VI",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_CR",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_BE",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_PL",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_AU",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_NZ",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_BO",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_CL",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_CO",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_DO",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_EC",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_SV",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_GT",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_HN",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_NI",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_PA",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_PY",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_PE",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_UY",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_BG",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_CY",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_CZ",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_DK",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_EE",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_FI",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_GR",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_HU",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_IS",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_IE",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_LV",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_LI",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_LT",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_LU",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_MT",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_NO",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_PT",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_SK",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"))
                        .put("stores_unavailable_ATVPDKIKX0DER_SE",
                                new JSONArray().put("NEWSSTAND").put("PRIME").put("SHOP"));
            }

            // Builds the two conditions for the second segment, both added to the same list: a
            // numeric bound on launcherRelease and an exact application identifier.
            @Override protected List<ArcusRule> constructRules() {
                // A new list per call, as in the first segment, so conditions a caller adds to the
                // result do not carry over to the next call.
                final List<ArcusRule> rules = new ArrayList<>();
                // lessThan is a strict bound: a launcherRelease of 33 satisfies it, while 34 and
                // 35 do not. Integer.valueOf boxes the literal into the Integer object the builder
                // is given. ofNumber marks launcherRelease as a numeric attribute, unlike the
                // ofString attributes used elsewhere in this class.
                rules.add(ArcusRule.ofNumber("launcherRelease").lessThan(Integer.valueOf(34)).build());
                // _applicationIdentifier is compared by equalTo with a literal equal to the first
                // three dot-separated parts of this class's own package name. The leading
                // underscore is part of the attribute name as written, so dropping it names a
                // different attribute.
                rules.add(ArcusRule.ofString("_applicationIdentifier").equalTo("com.amazon.firelauncher").build());
                // Two entries are returned, and both rule objects are built fresh on each call.
                return rules;
            }
        });
        // Third segment. Its override touches only the two A1VC38T7YXB528 keys, and its rule tests
        // DeviceType against a list of 43 values rather than a single one.
        segments.add(new Segment() {
            // Like the second segment, this override holds only arrays and no JSON null values.
            @Override protected JSONObject constructOverride() throws JSONException {
                // Against the baseline, stores_unavailable_A1VC38T7YXB528 goes from [NEWSSTAND,
                // SHOP] to [AUDIOBOOKS, NEWSSTAND], and stores_unavailable_A1VC38T7YXB528_CN goes
                // from [NEWSSTAND, VIDEO, SHOP] to [AUDIOBOOKS, NEWSSTAND, VIDEO]: both add
                // AUDIOBOOKS and leave out SHOP. The first segment gives these keys different
                // values again: an eight-token array for the bare id and JSON null for the _CN
                // key.
                return new JSONObject()
                        .put("stores_unavailable_A1VC38T7YXB528", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND"))
                        .put("stores_unavailable_A1VC38T7YXB528_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("VIDEO"));
            }

            // Builds one membership condition instead of one equality rule per device type. To add
            // or remove a device type, edit the list literal below rather than adding rules.
            @Override protected List<ArcusRule> constructRules() {
                final List<ArcusRule> rules = new ArrayList<>();
                // Arrays.asList returns a fixed-size view over the literals; wrapping it in new
                // ArrayList gives in() a separate, resizable list. The list holds 43 device-type
                // strings. The second argument is the literal type name "String", passed together
                // with the values.
                rules.add(ArcusRule.ofString("DeviceType").in(new ArrayList<>(Arrays.asList(
                        "A2TIAYXTNQWU3T", "AZKAGPPWORIRY",
                        "A390CW53E1P0G4", "A324X3KDTS7NYA", "A2D0X18EHNKEOJ", "ADP5BND5THPTX", "A3JN21B5ZOWUAN", "A2LJ4A527WOX9J", "AUNIXHOL9EVMI", "A2XZMRZUFPEDN4", "A1H8RTR0E3Y362", "A1TG8VNKP4DSQR", "A2RJLFEH0UEKI9",
                        "A2H1I0AR67NWAC", "A27XSKZJJPVQA4", "A31POKKHZJR1J4", "AE5DW8GVLP9NX", "A3QXXOBP9MU5LY", "A25521KS9QCAMD",
                        "A3ZKCWKG4097P", "AIE8AMJ60B7OK", "AGQHFIWNI20PO", "AOLDXB6WYN0UM", "A1LCAPNEM1C36Z", "A3SSWQ04XYPXBH", "A3IWJ2DYJQRA3T", "AAJB0R7QJO84W",
                        "A6IUL9CVJZXRR", "A1G2XVSR1VA5DI", "A15MU3EQ4XZ3Y5", "A1FYY15VCM5WG1", "A1BSQJM6E77NJE", "A1Q878J3NE8P81", "AO4A5QLO9663Q", "A2M1CHUCI6RHN8", "A2TX61L00VISA5", "A2M4YX06LWP8WI",
                        "ALYWZPYF4JAIT", "A1S15DUFSI8AUG", "A3L0T0VL9A921N", "A1J16TEDOYCZTN", "A38EHHIB10L47V",
                        "A3R9S4ZZECZ6YL")
                        ), "String").build());
                // One rule is returned, covering all 43 listed device types.
                return rules;
            }
        });
        // The returned list always holds exactly three segments, in the order they were added
        // above.
        return segments;
    };

    /**
     * Returns the default object, which is tied to no rule. It is rebuilt on each call, so callers
     * may change it without affecting later calls, and it declares JSONException for the same
     * reason as the segment overrides. Its has_sideload_library values are one-element arrays, for
     * example [MP3]. ACCESSORIES appears only in three A21TJRUUN4KGV keys: the bare id, _CN and
     * _IN.
     */
    @Override
    protected JSONObject constructBaseline() throws JSONException {
        // put replaces any earlier value under the same key, so where a key appears more than once
        // the last put wins and editing an earlier occurrence changes nothing. For example,
        // stores_unavailable_A1PA6795UKMFR9_CN is put first as [MP3, PRIME, VIDEO] and later as
        // [MP3, PRIME, VIDEO, SHOP], so it ends with SHOP. stores_unavailable_A1RKKUPIHCS9HS_US
        // ends as [AUDIOBOOKS, PRIME, MP3, SHOP], the order of its last put. A _CN key typically
        // extends its id's bare array with VIDEO: for A13V1IB3VIYZZH, [AUDIOBOOKS, NEWSSTAND, MP3,
        // PRIME, SHOP] gains VIDEO under _CN.
        return new JSONObject()
                .put("stores_unavailable_A13V1IB3VIYZZH", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A13V1IB3VIYZZH", new JSONArray().put("MP3"))
                .put("stores_unavailable_A13V1IB3VIYZZH_BE", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A13V1IB3VIYZZH_BE", new JSONArray().put("MP3"))
                .put("stores_unavailable_A13V1IB3VIYZZH_CH", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A13V1IB3VIYZZH_CH", new JSONArray().put("MP3"))
                .put("stores_unavailable_A13V1IB3VIYZZH_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A13V1IB3VIYZZH_FR", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("SHOP"))
                .put("stores_unavailable_A13V1IB3VIYZZH_LU", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A13V1IB3VIYZZH_LU", new JSONArray().put("MP3"))
                .put("stores_unavailable_A13V1IB3VIYZZH_MC", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A13V1IB3VIYZZH_US", new JSONArray().put("AUDIOBOOKS").put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A13V1IB3VIYZZH_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1805IZSGTT6HS", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES").put("APPSTORE").put("SHOP"))
                .put("has_sideload_library_A1805IZSGTT6HS", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1805IZSGTT6HS_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("GAMES").put("APPSTORE").put("SHOP").put("VIDEO"))
                .put("stores_unavailable_A1AM78C64UM0Y8", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("GAMES").put("APPSTORE").put("SHOP"))
                .put("has_sideload_library_A1AM78C64UM0Y8", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1AM78C64UM0Y8_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("GAMES").put("APPSTORE").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A1F83G8C2ARO7P", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1F83G8C2ARO7P", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1F83G8C2ARO7P_CN", new JSONArray().put("MP3").put("PRIME").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A1F83G8C2ARO7P_GB", new JSONArray().put("SHOP"))
                .put("stores_unavailable_A1F83G8C2ARO7P_GG", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1F83G8C2ARO7P_GI", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1F83G8C2ARO7P_IE", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1F83G8C2ARO7P_IE", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1F83G8C2ARO7P_IM", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1F83G8C2ARO7P_IO", new JSONArray().put("MP3").put("SHOP"))
                .put("has_sideload_library_A1F83G8C2ARO7P_IO", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1F83G8C2ARO7P_US", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1F83G8C2ARO7P_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1F83G8C2ARO7P_VG", new JSONArray().put("MP3").put("SHOP"))
                .put("has_sideload_library_A1F83G8C2ARO7P_VG", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1M3WC0SJ3A38T_NL", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("GAMES").put("APPSTORE").put("SHOP"))
                .put("has_sideload_library_A1M3WC0SJ3A38T_NL", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1M3WC0SJ3A38T_US", new JSONArray().put("MP3").put("SHOP"))
                .put("has_sideload_library_A1M3WC0SJ3A38T_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1PA6795UKMFR9", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1PA6795UKMFR9", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1PA6795UKMFR9_AT", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9_CH", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9_CN", new JSONArray().put("MP3").put("PRIME").put("VIDEO"))
                .put("stores_unavailable_A1PA6795UKMFR9_DE", new JSONArray().put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9_LI", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1PA6795UKMFR9_LI", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1PA6795UKMFR9_LU", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1PA6795UKMFR9_LU", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1PA6795UKMFR9_US", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1PA6795UKMFR9_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1RKKUPIHCS9HS", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1RKKUPIHCS9HS_AD", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1RKKUPIHCS9HS_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A1RKKUPIHCS9HS_ES", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1RKKUPIHCS9HS_US", new JSONArray().put("AUDIOBOOKS").put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1RKKUPIHCS9HS_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1PA6795UKMFR9", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9_CH", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9_CN", new JSONArray().put("MP3").put("PRIME").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9_DE", new JSONArray().put("SHOP"))
                .put("stores_unavailable_A1PA6795UKMFR9_LI", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1PA6795UKMFR9_LI", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1PA6795UKMFR9_LU", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1PA6795UKMFR9_LU", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1PA6795UKMFR9_US", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A1PA6795UKMFR9_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1RKKUPIHCS9HS", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1RKKUPIHCS9HS_AD", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1RKKUPIHCS9HS_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A1RKKUPIHCS9HS_ES", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1RKKUPIHCS9HS_US", new JSONArray().put("AUDIOBOOKS").put("PRIME").put("MP3").put("SHOP"))
                .put("has_sideload_library_A1RKKUPIHCS9HS_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A1VC38T7YXB528", new JSONArray().put("NEWSSTAND").put("SHOP"))
                .put("stores_unavailable_A1VC38T7YXB528_CN", new JSONArray().put("NEWSSTAND").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A21TJRUUN4KGV", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("ACCESSORIES").put("GAMES").put("APPSTORE").put("SHOP"))
                .put("has_sideload_library_A21TJRUUN4KGV", new JSONArray().put("MP3"))
                .put("stores_unavailable_A21TJRUUN4KGV_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("ACCESSORIES").put("GAMES").put("APPSTORE").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A21TJRUUN4KGV_IN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("PRIME").put("ACCESSORIES").put("GAMES").put("APPSTORE").put("SHOP"))
                .put("has_sideload_library_A21TJRUUN4KGV_IN", new JSONArray().put("MP3"))
                .put("stores_unavailable_A21TJRUUN4KGV_US", new JSONArray().put("MP3").put("AUDIOBOOKS").put("SHOP"))
                .put("has_sideload_library_A21TJRUUN4KGV_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A2EUQ1WTGCTBG2", new JSONArray().put("AUDIOBOOKS").put("PRIME").put("NEWSSTAND").put("SHOP"))
                .put("stores_unavailable_A2EUQ1WTGCTBG2_CA", new JSONArray().put("AUDIOBOOKS").put("PRIME").put("NEWSSTAND").put("SHOP"))
                .put("stores_unavailable_A2EUQ1WTGCTBG2_CN", new JSONArray().put("AUDIOBOOKS").put("PRIME").put("NEWSSTAND").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_A2EUQ1WTGCTBG2_US", new JSONArray().put("AUDIOBOOKS").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A2Q3Y263D00KWC", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("MP3").put("SHOP"))
                .put("has_sideload_library_A2Q3Y263D00KWC", new JSONArray().put("MP3"))
                .put("stores_unavailable_A2Q3Y263D00KWC_BR", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("MP3").put("SHOP"))
                .put("has_sideload_library_A2Q3Y263D00KWC_BR", new JSONArray().put("MP3"))
                .put("stores_unavailable_A2Q3Y263D00KWC_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("VIDEO").put("MP3").put("SHOP"))
                .put("stores_unavailable_A2Q3Y263D00KWC_US", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("MP3").put("SHOP"))
                .put("has_sideload_library_A2Q3Y263D00KWC_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A2XZLSVIQ0F4JT_IN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("GAMES").put("APPSTORE").put("SHOP"))
                .put("has_sideload_library_A2XZLSVIQ0F4JT_IN", new JSONArray().put("MP3"))
                .put("stores_unavailable_A2XZLSVIQ0F4JT_US", new JSONArray().put("MP3").put("SHOP"))
                .put("has_sideload_library_A2XZLSVIQ0F4JT_US", new JSONArray().put("MP3"))
                .put("stores_unavailable_A38NPJYVS5YHNH_RU", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("SHOP"))
                .put("has_sideload_library_A38NPJYVS5YHNH_RU", new JSONArray().put("MP3"))
                .put("stores_unavailable_A38NPJYVS5YHNH_US", new JSONArray().put("MP3").put("SHOP"))
                .put("has_sideload_library_A38NPJYVS5YHNH_US", new JSONArray().put("MP3"))

                .put("stores_unavailable_A39IBJ37TRP1C6", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("has_sideload_library_A39IBJ37TRP1C6", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_CC", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_CK", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_AU", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_CX", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_HM", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_NF", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_NU", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_US", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_TK", new JSONArray().put("MP3"))
                .put("has_sideload_library_APJ6JRA9NG5V4", new JSONArray().put("MP3"))
                .put("has_sideload_library_APJ6JRA9NG5V4_CH", new JSONArray().put("MP3"))
                .put("has_sideload_library_APJ6JRA9NG5V4_US", new JSONArray().put("MP3"))
                .put("has_sideload_library_ATVPDKIKX0DER", new JSONArray().put("MP3"))
                .put("has_sideload_library_A39IBJ37TRP1C6_NZ", new JSONArray().put("MP3"))
                .put("has_sideload_library_AD2EMQ3L3PG8S", new JSONArray().put("MP3"))

                .put("stores_unavailable_A39IBJ37TRP1C6_AU", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_CC", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_CK", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_CN", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP").put("VIDEO"))
                .put("stores_unavailable_A39IBJ37TRP1C6_CX", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_HM", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_NF", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_NU", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_NZ", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_TK", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_A39IBJ37TRP1C6_US", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_AAHKV2X7AFYLW", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("GAMES").put("APPSTORE").put("PRIME").put("SHOP"))
                .put("stores_unavailable_AAHKV2X7AFYLW_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("GAMES").put("APPSTORE").put("PRIME").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_AD2EMQ3L3PG8S", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("MP3").put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_SE", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_SK", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_PT", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_NO", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_MT", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_LU", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_LT", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_LI", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_LV", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_IE", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_IS", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_HU", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_GR", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_FI", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_EE", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_DK", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_CZ", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_CY", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_BG", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_UY", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_PE", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_PY", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_PA", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_NI", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_HN", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_GT", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_SV", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_EC", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_DO", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_CO", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_CL", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_BO", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_NZ", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_AU", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_PL", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_BE", new JSONArray().put("SHOP").put("PRIME"))
                .put("stores_unavailable_ATVPDKIKX0DER_CR", new JSONArray().put("SHOP").put("PRIME"))
                .put("has_sideload_library_ATVPDKIKX0DER_SE", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_SK", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_PT", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_NO", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_MT", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_LU", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_LT", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_LI", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_LV", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_IE", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_IS", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_HU", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_GR", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_FI", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_DK", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_CZ", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_CY", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_BG", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_UY", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_PE", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_PY", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_PA", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_NI", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_HN", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_GT", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_SV", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_EC", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_DO", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_CO", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_CL", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_BO", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_NZ", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_AU", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_PL", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_BE", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_CR", new JSONArray().put(""))
                .put("has_sideload_library_ATVPDKIKX0DER_EE", new JSONArray().put(""))
                .put("stores_unavailable_ATVPDKIKX0DER_US", new JSONArray().put("SHOP"))
                .put("has_sideload_library_ATVPDKIKX0DER_DO", new JSONArray().put(""))
                .put("stores_unavailable_ATVPDKIKX0DER_VI", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_ATVPDKIKX0DER_PR", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_ATVPDKIKX0DER_MP", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_ATVPDKIKX0DER_GU", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_ATVPDKIKX0DER_AS", new JSONArray().put("PRIME").put("SHOP"))
                .put("stores_unavailable_A1F83G8C2ARO7P_JE", new JSONArray().put("PRIME").put("SHOP"))

                .put("stores_unavailable_AD2EMQ3L3PG8S_CN", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("MP3").put("SHOP").put("VIDEO"))
                .put("stores_unavailable_APJ6JRA9NG5V4", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("AUDIOBOOKS").put("SHOP"))
                .put("stores_unavailable_APJ6JRA9NG5V4_CH", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("AUDIOBOOKS").put("SHOP"))
                .put("stores_unavailable_APJ6JRA9NG5V4_CN", new JSONArray().put("MP3").put("NEWSSTAND").put("PRIME").put("AUDIOBOOKS").put("VIDEO").put("SHOP"))
                .put("stores_unavailable_APJ6JRA9NG5V4_IT", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_APJ6JRA9NG5V4_SM", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_APJ6JRA9NG5V4_US", new JSONArray().put("MP3").put("AUDIOBOOKS").put("PRIME").put("SHOP"))
                .put("stores_unavailable_APJ6JRA9NG5V4_VA", new JSONArray().put("AUDIOBOOKS").put("NEWSSTAND").put("PRIME").put("SHOP"))
                .put("stores_unavailable_ATVPDKIKX0DER", new JSONArray().put("MP3").put("PRIME").put("SHOP"))
                .put("stores_unavailable_ATVPDKIKX0DER_CN", new JSONArray().put("MP3").put("PRIME").put("SHOP").put("VIDEO"));
    };
}
