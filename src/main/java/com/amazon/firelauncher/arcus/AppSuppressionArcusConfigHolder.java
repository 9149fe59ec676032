/*
 * Defines per-app flags as one baseline JSON object plus a list of device-matched segments. The
 * baseline maps a package or package/component key to an object holding a "default" boolean and,
 * for some apps, further boolean keys such as those the code marks US or UK; the two settings
 * entries for music and video carry a "kind" string and no "default". Each segment pairs an
 * override object of the same shape with ArcusRule conditions on DeviceType, DeviceCodeName or
 * BuildNumber. The two construct overrides hand both parts to ArcusConfigHolder, which is built
 * with this class's log tag.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.arcus.ArcusRule;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own, so every call to a construct method builds fresh JSON objects and
 * rule lists.
 */
public class AppSuppressionArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(AppSuppressionArcusConfigHolder.class);

    public AppSuppressionArcusConfigHolder() {
        super(TAG);
    }

    /*
     * Segments that override the baseline suppressions for devices matching their rules.
     */
    @Override
    protected List<Segment> constructSegment() {
        // The list keeps the order in which segments are added, eight in all; five of them target
        // com.amazon.tahoe with different codename and build conditions, so keep related segments
        // together when adding one.
        final List<Segment> list = new ArrayList<>();
        // Geo-based restriction
        list.add(new Segment() {
            // Audible override for the device types listed below: default false, with true only
            // under the five keys given; unlike the baseline's Audible entry, it has no JP key.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject override = new JSONObject();
                override.put("com.audible.application.kindle", new JSONObject().put("default", false)
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                        .put("A39IBJ37TRP1C6", true)
                        .put("US_A2Q3Y263D00KWC", true));
                return override;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> arcusRuleList = new ArrayList<>();
                // Ten DeviceType values; a device whose DeviceType equals any of them satisfies
                // the rule. Copying into an ArrayList gives a list that can be changed, which
                // Arrays.asList alone would not allow in size.
                List<String> devicecodeList = new ArrayList<>(Arrays.asList("A2TIAYXTNQWU3T", "A2RJLFEH0UEKI9", "A3SSWQ04XYPXBH",
                        "A2M4YX06LWP8WI", "ALYWZPYF4JAIT", "A1S15DUFSI8AUG", "A3L0T0VL9A921N",
                        "A1J16TEDOYCZTN", "A38EHHIB10L47V", "A3R9S4ZZECZ6YL"));
                // The second argument of in tags the listed values as strings, matching the
                // ofString field; the BuildNumber rules below use "Number" with ofNumber in the
                // same way.
                arcusRuleList.add(ArcusRule.ofString("DeviceType").in(devicecodeList, "String").build());
                return arcusRuleList;
            }
        });

        list.add(new Segment() {
            // Targets only the saturn codename, turning com.smartcom.attwifi to default false
            // where the baseline has default true.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject override = new JSONObject();

                override.put("com.smartcom.attwifi", new JSONObject().put("default", false));
                return override;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> arcusRuleList = new ArrayList<>();
                arcusRuleList.add(ArcusRule.ofString("DeviceCodeName").equalTo("saturn").build());
                return arcusRuleList;
            }
        });

        // Device specific suppression
        list.add(new Segment() {
            // Override for the single device type A2O85NMVNLPKVN: five packages get default false,
            // and only Alexa gets keys set back to true. In the baseline, Amazon Video and the App
            // Store default to true, so this segment flips them for that device type.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject override = new JSONObject();
                // override.put returns override itself, so each outer .put adds a sibling package;
                // the keys of one package are chained inside its own new JSONObject(), and the
                // parentheses decide which object a key lands in.
                override.put("com.amazon.avod", new JSONObject().put("default", false)) // Amazon Video
                        .put("com.amazon.tahoe", new JSONObject().put("default", false)) // Amazon Parent Dashboard
                        .put("com.amazon.venezia", new JSONObject().put("default", false)) // Amazon App Store
                        .put("com.audible.application.kindle", new JSONObject().put("default", false)) // Audible
                        .put("com.amazon.dee.app", new JSONObject().put("default", false) //Alexa
                                .put("ATVPDKIKX0DER", true) //US
                                .put("A1F83G8C2ARO7P", true) //UK
                                .put("A1PA6795UKMFR9", true) //DE
                                .put("A2EUQ1WTGCTBG2", true) //CA
                                .put("A1RKKUPIHCS9HS", true) //ES
                                .put("APJ6JRA9NG5V4", true) //IT
                                .put("A2Q3Y263D00KWC", true));
                return override;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> arcusRuleList = new ArrayList<>();
                arcusRuleList.add(ArcusRule.ofString("DeviceType").equalTo("A2O85NMVNLPKVN").build());
                return arcusRuleList;
            }
        });

        // Parent Dashboard availability by device and build
        list.add(new Segment() {
            // First of five Parent Dashboard segments split by codename and build: for the eight
            // codenames below with builds up to 612540000, only US, UK and DE are true, while the
            // baseline entry also has JP and CA.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject override = new JSONObject();
                override.put("com.amazon.tahoe", new JSONObject().put("default", false)
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                );
                return override;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> arcusRuleList = new ArrayList<>();
                // Same eight codenames as the last segment; the two segments differ only in their
                // BuildNumber bounds and in the JP key.
                List<String> devicecodeList = new ArrayList<>(Arrays.asList("full_ariel", "saturn", "full_ford", "full_thebes", "full_giza", "austin", "douglas", "suez"));
                arcusRuleList.add(ArcusRule.ofString("DeviceCodeName").in(devicecodeList, "String").build());
                // lessThanOrEqualTo is inclusive: build 612540000 matches here, and the last
                // segment starts strictly above it, so build 612540001 matches only there.
                arcusRuleList.add(ArcusRule.ofNumber("BuildNumber").lessThanOrEqualTo(612540000).build());
                return arcusRuleList;
            }
        });
        list.add(new Segment() {
            // Karnak builds up to and including 805649300 get US, UK and DE only; the
            // karnak/mustang range segment below starts strictly above 805649300.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject override = new JSONObject();
                override.put("com.amazon.tahoe", new JSONObject().put("default", false)
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                );
                return override;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> arcusRuleList = new ArrayList<>();
                // Only karnak is listed here, so a mustang device at build 805649300 or below
                // satisfies neither this segment nor the range segment below.
                arcusRuleList.add(ArcusRule.ofString("DeviceCodeName").equalTo("karnak").build());
                arcusRuleList.add(ArcusRule.ofNumber("BuildNumber").lessThanOrEqualTo(805649300).build());
                return arcusRuleList;
            }
        });
        list.add(new Segment() {
            // Two exact builds for karnak or mustang; the override lists the same five true keys
            // as the baseline's com.amazon.tahoe entry, adding CA to the keys of the range segment
            // below.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject override = new JSONObject();
                override.put("com.amazon.tahoe", new JSONObject().put("default", false)
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                        .put("A1VC38T7YXB528", true) // JP
                        .put("A2EUQ1WTGCTBG2", true) // CA
                );
                return override;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> arcusRuleList = new ArrayList<>();
                List<String> devicecodeList = new ArrayList<>(Arrays.asList("karnak", "mustang"));
                arcusRuleList.add(ArcusRule.ofString("DeviceCodeName").in(devicecodeList, "String").build());
                // Builds are held as Long because 2517055364 is above Integer.MAX_VALUE
                // (2147483647) and needs the L suffix.
                List<Long> buildNumberList = new ArrayList<>();
                buildNumberList.add(2517055364L);
                buildNumberList.add(2517055366L);
                // Both builds lie between 805649300 and 2517056644, so the next segment's rules
                // also hold for them; this one differs by the CA key.
                arcusRuleList.add(ArcusRule.ofNumber("BuildNumber").in(buildNumberList, "Number").build());
                return arcusRuleList;
            }
        });

        list.add(new Segment() {
            // Karnak or mustang builds strictly between 805649300 and 2517056644 get US, UK, DE
            // and JP but not CA.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject override = new JSONObject();
                override.put("com.amazon.tahoe", new JSONObject().put("default", false)
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                        .put("A1VC38T7YXB528", true)); // JP
                return override;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> arcusRuleList = new ArrayList<>();
                List<String> devicecodeList = new ArrayList<>(Arrays.asList("karnak", "mustang"));
                arcusRuleList.add(ArcusRule.ofString("DeviceCodeName").in(devicecodeList, "String").build());
                // The upper bound needs the L suffix because it exceeds the int range, while
                // 805649300 still fits an int literal; read together, the two strict bounds leave
                // both end values outside this segment.
                arcusRuleList.add(ArcusRule.ofNumber("BuildNumber").lessThan(2517056644L).build());
                arcusRuleList.add(ArcusRule.ofNumber("BuildNumber").greaterThan(805649300).build());
                return arcusRuleList;
            }
        });

        list.add(new Segment() {
            // Eight-codename builds strictly between 612540000 and 636559820 get US, UK, DE and
            // JP; a build of 636559820 or above matches neither eight-codename segment.
            @Override
            protected JSONObject constructOverride() throws JSONException {
                final JSONObject override = new JSONObject();
                override.put("com.amazon.tahoe", new JSONObject().put("default", false)
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                        .put("A1VC38T7YXB528", true) // JP
                );
                return override;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                List<ArcusRule> arcusRuleList = new ArrayList<>();
                List<String> devicecodeList = new ArrayList<>(Arrays.asList("full_ariel", "saturn", "full_ford", "full_thebes", "full_giza", "austin", "douglas", "suez"));
                arcusRuleList.add(ArcusRule.ofString("DeviceCodeName").in(devicecodeList, "String").build());
                // Build 636559819 matches here, while 636559820 does not, because lessThan
                // excludes the bound.
                arcusRuleList.add(ArcusRule.ofNumber("BuildNumber").lessThan(636559820).build());
                arcusRuleList.add(ArcusRule.ofNumber("BuildNumber").greaterThan(612540000).build());
                return arcusRuleList;
            }
        });

        // The caller receives the segments in the order they were added above.
        return list;
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        // Suppressions that apply to all devices unless a segment overrides them.
        final JSONObject baseline = new JSONObject();
        // The baseline is one chained statement: baseline.put returns baseline, so each outer .put
        // adds a package, and keys inside an inner new JSONObject() belong to that package only.
        // Keys with a slash, such as com.android.music/system_settings, are separate entries from
        // the plain package and carry their own default.
        baseline.put("board_id.com.ti", new JSONObject().put("default", false)) // the board test app from TI
                .put("com.amazon.ags.app", new JSONObject().put("default", true) // GamesView
                        .put("AAHKV2X7AFYLW", false))
                .put("com.amazon.avod", new JSONObject().put("default", true) // Amazon Video
                        .put("CN_AAHKV2X7AFYLW", false))
                .put("com.amazon.awat.gui", new JSONObject().put("default", false))
                .put("com.amazon.dataplanmanager", new JSONObject().put("default", false))
                .put("com.amazon.geo.client.maps", new JSONObject().put("default", true) // Maps
                        .put("AAHKV2X7AFYLW", false)
                        .put("A1VC38T7YXB528", false) // JP
                        .put("A21TJRUUN4KGV", false)
                        .put("A2XZLSVIQ0F4JT", false)
                        .put("ROW_ATVPDKIKX0DER", false))
                .put("com.amazon.kindle.dtcp", new JSONObject().put("default", false))
                .put("com.amazon.kindle.facebook", new JSONObject().put("default", false))
                .put("com.amazon.kindle.kso", new JSONObject().put("default", true) // KSO InApp web service app apk
                        .put("AAHKV2X7AFYLW", false)
                        .put("A2EUQ1WTGCTBG2", false) // CA
                        .put("A2Q3Y263D00KWC", false)
                        .put("A21TJRUUN4KGV", false)
                        .put("A39IBJ37TRP1C6", false)
                        .put("ROW_ATVPDKIKX0DER", false))
                .put("com.amazon.kindle.kso/demo", new JSONObject().put("default", false))
                .put("com.amazon.kindle.otter", new JSONObject().put("default", false))
                .put("com.amazon.kindle.otter.oobe", new JSONObject().put("default", false))
                .put("com.amazon.kindle.otter.oobe/system_settings", new JSONObject().put("default", true))
                .put("com.amazon.kindle.personal_music/settings", new JSONObject().put("kind", "music"))
                .put("com.amazon.kindle.personal_video/settings", new JSONObject().put("kind", "video"))
                .put("com.amazon.kindle.unifiedSearch", new JSONObject().put("default", false))
                .put("com.amazon.kindle.unifiedSearch/system_settings", new JSONObject().put("default", true))
                .put("com.amazon.kindle/com.amazon.kindle.NewsstandStartActivity", new JSONObject().put("default", false)
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true)) // DE
                .put("com.amazon.mp3/settings", new JSONObject().put("kind", "music"))
                .put("com.amazon.mw", new JSONObject().put("default", false)
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true))
                .put("com.amazon.pinochle.deviceagent", new JSONObject().put("default", false))
                .put("com.amazon.stresstest", new JSONObject().put("default", false))
                .put("com.amazon.tahoe", new JSONObject().put("default", false) // Amazon Parent Dashboard
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                        .put("A1VC38T7YXB528", true) // JP
                        .put("A2EUQ1WTGCTBG2", true)) // CA
                .put("com.amazon.venezia", new JSONObject().put("default", true) // App Store
                        .put("AAHKV2X7AFYLW", false))
                .put("com.amazon.wanpeek", new JSONObject().put("default", false))
                .put("com.amazon.webapp", new JSONObject().put("default", false))
                .put("com.amazon.webapp/system_settings", new JSONObject().put("default", true))
                .put("com.amazon.webruntime", new JSONObject().put("default", false))
                .put("com.amazon.windowshop/demo", new JSONObject().put("default", false))
                .put("com.android.browser", new JSONObject().put("default", false))
                .put("com.android.camera", new JSONObject().put("default", false))
                .put("com.android.development", new JSONObject().put("default", false))
                .put("com.android.music", new JSONObject().put("default", false))
                .put("com.android.music/system_settings", new JSONObject().put("default", true))
                .put("com.android.providers.downloads.ui", new JSONObject().put("default", false))
                .put("com.android.providers.downloads.ui/system_settings", new JSONObject().put("default", true))
                .put("com.android.quicksearchbox", new JSONObject().put("default", false))
                .put("com.android.soundrecorder", new JSONObject().put("default", false))
                .put("com.android.speechrecorder", new JSONObject().put("default", false))
                .put("com.audible.application.kindle", new JSONObject().put("default", false) // Audible
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                        .put("A39IBJ37TRP1C6", true)
                        .put("US_A2Q3Y263D00KWC", true)
                        .put("A1VC38T7YXB528", true)) // JP
                .put("com.audible.application.store", new JSONObject().put("default", false))
                .put("com.chartcross.gpstest", new JSONObject().put("default", false))
                .put("com.goodreads.kindle", new JSONObject().put("default", false))
                .put("com.ivona.tts", new JSONObject().put("default", false))
                .put("com.ivona.tts/system_settings", new JSONObject().put("default", true))
                .put("com.lab126.parentalcontrols", new JSONObject().put("default", false))
                .put("com.lab126.softkeybar", new JSONObject().put("default", false))
                .put("com.lab126.softkeybartest", new JSONObject().put("default", false))
                .put("com.smartcom.attwifi", new JSONObject().put("default", true))
                .put("com.test", new JSONObject().put("default", false))
                .put("sensor.test", new JSONObject().put("default", false))
                .put("com.amazon.dee.app", new JSONObject().put("default", false) //Alexa
                        .put("ATVPDKIKX0DER", true) //US
                        .put("A1F83G8C2ARO7P", true) //UK
                        .put("A1PA6795UKMFR9", true) //DE
                        .put("A2EUQ1WTGCTBG2", true) //CA
                        .put("A1VC38T7YXB528", true) // JP
                        .put("A39IBJ37TRP1C6", true)
                        .put("A13V1IB3VIYZZH", true)
                        .put("A1RKKUPIHCS9HS", true) //ES
                        .put("APJ6JRA9NG5V4", true) //IT
                        .put("A2Q3Y263D00KWC", true))
                .put("com.amazon.dee.app/demo", new JSONObject().put("default", false))
                .put("com.amazon.edu.dialog", new JSONObject().put("default", false).put("US_ATVPDKIKX0DER", true))
                .put("com.amazon.iris", new JSONObject().put("default", false).put("US_ATVPDKIKX0DER", true)
                )
                .put("com.amazon.imdb.tv.mobile.app", new JSONObject().put("default", false).put("US_ATVPDKIKX0DER", true).put("A1F83G8C2ARO7P", true)) // IMDb
                .put("com.amazon.dee.alexaonandroidos", new JSONObject().put("default", false));
        // The baseline holds no DeviceType or build conditions; only the segments above add those.
        return baseline;
    }
}
