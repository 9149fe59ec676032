/*
 * Builds remote settings that, for each launcher release number, supply two configs: a blacklist
 * of pid/cid pairs and an override list that assigns a rank to pid/cid pairs. constructSegment
 * returns five segments. Each pairs a JSON payload from constructOverride with rules on the number
 * "launcherRelease". constructBaseline sets both config keys to JSON null. Three segments reuse
 * getSettingsForSep2021AndAboveVersions with different flags, while the two oldest ranges build
 * their payloads inline. For whole-number releases the ranges are 3–9, 10–46, 47–65, 66–77 and
 * above 77, which neither overlap nor leave gaps from 3 upward.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.arcus.ArcusRule;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Arcus config that sends CDA override and blacklist config per launcher release range.
 */
public class CdaOverridesArcusConfigHolder extends ArcusConfigHolder {
    /**
     * Log tag derived from this class; it is the only argument handed to the superclass
     * constructor.
     */
    private static final String TAG = FireLog.getTag(CdaOverridesArcusConfigHolder.class);

    /**
     * Key under which every payload, and the baseline, stores the override config. In a payload
     * its value is an object whose "override" array holds cid, pid and a rank given as a string.
     */
    public static final String CDA_OVERRIDE_CONFIG_KEY = "CDA_OVERRIDE_CONFIG_KEY";
    /**
     * Key for the blacklist config; in a payload its value is an object whose "blacklist" array
     * holds pid/cid pairs.
     */
    public static final String CDA_BLACKLIST_CONFIG_KEY = "CDA_BLACKLIST_CONFIG_KEY";

    /**
     * Creates a new list of five anonymous segments on each call, ordered from the newest release
     * range to the oldest. Each segment builds its payload and rules inside its own methods, so
     * every call produces fresh JSON objects.
     */
    @Override
    protected List<Segment> constructSegment() {
        final List<Segment> segments = new ArrayList<>();

        // Releases above 77 get the shared payload with both flags false, so the blacklist holds
        // only its seven fixed entries.
        segments.add(new Segment() {
            @Override
            protected JSONObject constructOverride() throws JSONException {
                return getSettingsForSep2021AndAboveVersions(false, false);
            }

            @Override
            protected List<ArcusRule> constructRules() {
                final List<ArcusRule> rules = new ArrayList<>();

                // greaterThan is strict, so release 77 falls to the next segment rather than this
                // one.
                rules.add(ArcusRule.ofNumber("launcherRelease").greaterThan(77).build());

                return rules;
            }
        });

        // Releases 66 to 77 form the only range that passes true for both flags. For example,
        // release 70 gets nine blacklist entries: the seven fixed ones plus the two
        // fireappscardproducer entries.
        segments.add(new Segment() {
            @Override
            protected JSONObject constructOverride() throws JSONException {
                return getSettingsForSep2021AndAboveVersions(true, true);
            }

            @Override
            protected List<ArcusRule> constructRules() {
                final List<ArcusRule> rules = new ArrayList<>();

                // Both bounds are inclusive, so 66 and 77 match here; the first segment's strict
                // greaterThan keeps 77 out of that segment.
                rules.add(ArcusRule.ofNumber("launcherRelease").greaterThanOrEqualTo(66).build());
                rules.add(ArcusRule.ofNumber("launcherRelease").lessThanOrEqualTo(77).build());

                return rules;
            }
        });

        // Releases 47 to 65 get the same content as the first segment, but through a separate
        // helper call, so the two segments never share JSON instances.
        segments.add(new Segment() {
            @Override
            protected JSONObject constructOverride() throws JSONException {
                return getSettingsForSep2021AndAboveVersions(false, false);
            }

            @Override
            protected List<ArcusRule> constructRules() {
                final List<ArcusRule> rules = new ArrayList<>();

                // 47 is inclusive, so 47 itself belongs here and 46 goes to the inline segment
                // below.
                rules.add(ArcusRule.ofNumber("launcherRelease").greaterThanOrEqualTo(
                        47).build());
                // lessThan is strict, so 66 goes to the segment above, and this range covers whole
                // releases 47–65.
                rules.add(ArcusRule.ofNumber("launcherRelease").lessThan(
                        66).build());

                return rules;
            }
        });

        // Releases 10 to 46 build their payload inline. Compared with the helper, the blacklist
        // lacks the helper's seventh fixed entry, leaving six entries, and the override list adds
        // CONTINUE at rank -100, giving twenty entries.
        segments.add(new Segment() {
            @Override
            protected JSONObject constructOverride() throws JSONException {
                JSONObject cdaSettings = new JSONObject();

                // Six pid/cid pairs. The last two share one cid under two different producers, so
                // that cid needs a separate entry for each pid.
                JSONObject cdaBlacklistConfig = new JSONObject().put(
                        "blacklist",
                        new JSONArray()
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.venezia")
                                        .put("cid", "top_enabled_skills"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.cloud9.contentservice")
                                        .put("cid", "WebArticles"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.cloud9.contentservice")
                                        .put("cid", "web shortcuts"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.firelauncher.firehud")
                                        .put("cid", "HUD"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.kindle.cms.card.producer.APPS")
                                        .put("cid", "DELIVERIES_B00LI6CXZA$com.washingtonpost.rainbow"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.venezia")
                                        .put("cid", "DELIVERIES_B00LI6CXZA$com.washingtonpost.rainbow"))
                );

                // Ranks are strings, not numbers. They run from -2000000000 for HERO_SHOVELER to
                // 2000000000 for HUD, both within int range. The eleven pmrcardproducer entries,
                // suffixed -0 to -10, all share rank 100.
                JSONObject cdaOverrideConfig = new JSONObject().put("override", new JSONArray()
                        .put(new JSONObject()
                                .put("cid", "HERO_SHOVELER")
                                .put("pid", "com.amazon.firelauncher.launchercardproducer")
                                .put("rank", "-2000000000"))
                        .put(new JSONObject()
                                .put("cid", "CONTINUE")
                                .put("pid", "com.amazon.firelauncher.launchercardproducer")
                                .put("rank", "-100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-0")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-1")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-2")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-3")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-4")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-5")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-6")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-7")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-8")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-9")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "com.washingtonpost.rainbow-10")
                                .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                                .put("rank", "100"))
                        .put(new JSONObject()
                                .put("cid", "MsnTrending")
                                .put("pid", "com.amazon.cloud9.contentservice")
                                .put("rank", "4900"))
                        .put(new JSONObject()
                                .put("cid", "NearbyNews")
                                .put("pid", "com.amazon.cloud9.contentservice")
                                .put("rank", "5000"))
                        .put(new JSONObject()
                                .put("cid", "photos")
                                .put("pid", "com.amazon.photos")
                                .put("rank", "5100"))
                        .put(new JSONObject()
                                .put("cid", "WebArticles")
                                .put("pid", "com.amazon.cloud9.contentservice")
                                .put("rank", "5200"))
                        .put(new JSONObject()
                                .put("cid", "web shortcuts")
                                .put("pid", "com.amazon.cloud9.contentservice")
                                .put("rank", "5300"))
                        .put(new JSONObject()
                                .put("cid", "top_enabled_skills")
                                .put("pid", "com.amazon.venezia")
                                .put("rank", "5400"))
                        .put(new JSONObject()
                                .put("cid", "HUD")
                                .put("pid", "com.amazon.firelauncher.firehud")
                                .put("rank", "2000000000")));

                // Both keys receive objects here, where the baseline holds JSON null for each.
                cdaSettings.put(CDA_BLACKLIST_CONFIG_KEY, cdaBlacklistConfig);
                cdaSettings.put(CDA_OVERRIDE_CONFIG_KEY, cdaOverrideConfig);

                return cdaSettings;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                final List<ArcusRule> rules = new ArrayList<>();

                // 10 is inclusive, so release 10 lands here while 9 belongs to the oldest segment.
                rules.add(ArcusRule.ofNumber("launcherRelease").greaterThanOrEqualTo(
                        10).build());
                // Strict upper bound, so 47 goes to the helper-based segment and this range covers
                // whole releases 10–46.
                rules.add(ArcusRule.ofNumber("launcherRelease").lessThan(
                        47).build());

                return rules;
            }
        });

        // Releases 3 to 9 form the oldest range. The blacklist adds eleven reccardproducer.foryou
        // entries to the four fixed entries and the two shared-cid entries, seventeen in all. The
        // override list keeps only eight entries, dropping the rank-100 pmrcardproducer entries
        // and the 4900 entry.
        segments.add(new Segment() {
            @Override
            protected JSONObject constructOverride() throws JSONException {
                JSONObject cdaSettings = new JSONObject();

                JSONObject cdaBlacklistConfig = new JSONObject().put(
                        "blacklist",
                        new JSONArray()
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.venezia")
                                        .put("cid", "top_enabled_skills"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.cloud9.contentservice")
                                        .put("cid", "WebArticles"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.cloud9.contentservice")
                                        .put("cid", "web shortcuts"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.firelauncher.firehud")
                                        .put("cid", "HUD"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                        .put("cid", "PRIME_MOVIE_FOR_YOU"))
                                .put(new JSONObject()
                                        .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                        .put("cid", "PRIME_TV_FOR_YOU"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "KU_READING_FOR_YOU"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "PRIME_READING_FOR_YOU"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "device-launcher-magazine-for-you_ATVMovieStrategy"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "device-launcher-magazine-for-you_ATVTvStrategy"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "device-launcher-magazine-for-you_AIVWatchlistStrategy"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "device-launcher-magazine-for-you_KindleUnlimitedCrossCategoryStrategyAllSources"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "device-launcher-magazine-for-you_PrimeReadingFeaturedEbooks"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "device-launcher-magazine-for-you_PrimeReadingForYouStrategy"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.firelauncher.reccardproducer.foryou")
                                    .put("cid", "device-launcher-magazine-for-you_KindleUnlimitedFeaturedEbooks"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.kindle.cms.card.producer.APPS")
                                    .put("cid", "DELIVERIES_B00LI6CXZA$com.washingtonpost.rainbow"))
                                .put(new JSONObject()
                                    .put("pid", "com.amazon.venezia")
                                    .put("cid", "DELIVERIES_B00LI6CXZA$com.washingtonpost.rainbow"))
                );

                // Keeps CONTINUE at -100, like the 10–46 segment. The ranks from 5000 upward match
                // those in every other payload.
                JSONObject cdaOverrideConfig = new JSONObject().put("override", new JSONArray()
                        .put(new JSONObject()
                                .put("cid", "HERO_SHOVELER")
                                .put("pid", "com.amazon.firelauncher.launchercardproducer")
                                .put("rank", "-2000000000"))
                        .put(new JSONObject()
                                .put("cid", "CONTINUE")
                                .put("pid", "com.amazon.firelauncher.launchercardproducer")
                                .put("rank", "-100"))
                        .put(new JSONObject()
                                .put("cid", "NearbyNews")
                                .put("pid", "com.amazon.cloud9.contentservice")
                                .put("rank", "5000"))
                        .put(new JSONObject()
                                .put("cid", "photos")
                                .put("pid", "com.amazon.photos")
                                .put("rank", "5100"))
                        .put(new JSONObject()
                                .put("cid", "WebArticles")
                                .put("pid", "com.amazon.cloud9.contentservice")
                                .put("rank", "5200"))
                        .put(new JSONObject()
                                .put("cid", "web shortcuts")
                                .put("pid", "com.amazon.cloud9.contentservice")
                                .put("rank", "5300"))
                        .put(new JSONObject()
                                .put("cid", "top_enabled_skills")
                                .put("pid", "com.amazon.venezia")
                                .put("rank", "5400"))
                        .put(new JSONObject()
                                .put("cid", "HUD")
                                .put("pid", "com.amazon.firelauncher.firehud")
                                .put("rank", "2000000000")));

                cdaSettings.put(CDA_BLACKLIST_CONFIG_KEY, cdaBlacklistConfig);
                cdaSettings.put(CDA_OVERRIDE_CONFIG_KEY, cdaOverrideConfig);

                return cdaSettings;
            }

            @Override
            protected List<ArcusRule> constructRules() {
                final List<ArcusRule> rules = new ArrayList<>();

                // Both bounds are inclusive, so 3 and 9 match here. Releases below 3 match none of
                // the five segments' rules.
                rules.add(ArcusRule.ofNumber("launcherRelease").greaterThanOrEqualTo(
                        3).build());
                rules.add(ArcusRule.ofNumber("launcherRelease").lessThanOrEqualTo(
                        9).build());

                return rules;
            }
        });

        // Because the ranges are disjoint, no whole release number satisfies the rules of more
        // than one segment in this list.
        return segments;
    }

    /**
     * Sets both keys to JSONObject.NULL instead of leaving them out. In org.json, put with a Java
     * null removes the key, while NULL keeps the key present with a null value.
     */
    @Override
    protected JSONObject constructBaseline() throws JSONException {
        JSONObject baseline = new JSONObject();

        baseline.put(CDA_BLACKLIST_CONFIG_KEY, JSONObject.NULL)
                .put(CDA_OVERRIDE_CONFIG_KEY, JSONObject.NULL);

        return baseline;
    }

    /**
     * Passes only the log tag upward; all settings come from the overridden construct methods.
     */
    public CdaOverridesArcusConfigHolder() {
        super(TAG);
    }

    /**
     * Builds the payload shared by releases 47 and above: a seven-entry fixed blacklist, extended
     * by one entry for each true flag, and a nineteen-entry override list that is the same
     * whatever the flags. Each call creates new objects, so segments never share instances. For
     * example, (true, true) yields nine blacklist entries and (false, false) yields seven.
     */
    private JSONObject getSettingsForSep2021AndAboveVersions(
            final boolean shouldBlockFreevee,
            final boolean shouldBlockLuna) throws JSONException {
        JSONObject cdaSettings = new JSONObject();

        // The seven fixed entries come first, so any flag-driven entries appended below follow
        // them in array order.
        JSONArray blacklistConfigJsonArray = new JSONArray()
                .put(new JSONObject()
                        .put("pid", "com.amazon.venezia")
                        .put("cid", "top_enabled_skills"))
                .put(new JSONObject()
                        .put("pid", "com.amazon.cloud9.contentservice")
                        .put("cid", "WebArticles"))
                .put(new JSONObject()
                        .put("pid", "com.amazon.cloud9.contentservice")
                        .put("cid", "web shortcuts"))
                .put(new JSONObject()
                        .put("pid", "com.amazon.firelauncher.firehud")
                        .put("cid", "HUD"))
                .put(new JSONObject()
                        .put("pid", "com.amazon.kindle.cms.card.producer.APPS")
                        .put("cid", "DELIVERIES_B00LI6CXZA$com.washingtonpost.rainbow"))
                .put(new JSONObject()
                        .put("pid", "com.amazon.venezia")
                        .put("cid", "DELIVERIES_B00LI6CXZA$com.washingtonpost.rainbow"))
                .put(new JSONObject()
                        .put("pid", "com.amazon.venezia")
                        .put("cid", "DELIVERIES_AMAZON_INSIDER"));
        
        // Appends one fireappscardproducer entry when shouldBlockFreevee is true; false leaves the
        // array unchanged.
        if (shouldBlockFreevee) {
            blacklistConfigJsonArray.put(new JSONObject()
                    .put("pid", "com.amazon.firelauncher.fireappscardproducer")
                    .put("cid", "FOR_YOU_com.amazon.imdb.tv.mobile.app.rn.PlatformReactNativeActivity")
            );
        }
        
        // Checked independently of the previous flag. With both flags true the array holds nine
        // entries, this one last.
        if (shouldBlockLuna) {
            blacklistConfigJsonArray.put(new JSONObject()
                    .put("pid", "com.amazon.firelauncher.fireappscardproducer")
                    .put("cid", "FOR_YOU_com.amazon.spiderpork.activities.MainActivity")
            );
        }

        // Wraps the array, including any flag entries, under "blacklist", giving the same shape
        // the older segments build inline.
        JSONObject cdaBlacklistConfig = new JSONObject().put(
                "blacklist",
                blacklistConfigJsonArray
        );
        
        
        // Matches the 10–46 segment's list without CONTINUE: HERO_SHOVELER at -2000000000, eleven
        // pmrcardproducer entries at 100, then ranks 4900 to 5400, and HUD at 2000000000, nineteen
        // entries in all.
        JSONObject cdaOverrideConfig = new JSONObject().put("override", new JSONArray()
                .put(new JSONObject()
                        .put("cid", "HERO_SHOVELER")
                        .put("pid", "com.amazon.firelauncher.launchercardproducer")
                        .put("rank", "-2000000000"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-0")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-1")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-2")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-3")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-4")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-5")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-6")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-7")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-8")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-9")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "com.washingtonpost.rainbow-10")
                        .put("pid", "com.amazon.firelauncher.pmrcardproducer")
                        .put("rank", "100"))
                .put(new JSONObject()
                        .put("cid", "MsnTrending")
                        .put("pid", "com.amazon.cloud9.contentservice")
                        .put("rank", "4900"))
                .put(new JSONObject()
                        .put("cid", "NearbyNews")
                        .put("pid", "com.amazon.cloud9.contentservice")
                        .put("rank", "5000"))
                .put(new JSONObject()
                        .put("cid", "photos")
                        .put("pid", "com.amazon.photos")
                        .put("rank", "5100"))
                .put(new JSONObject()
                        .put("cid", "WebArticles")
                        .put("pid", "com.amazon.cloud9.contentservice")
                        .put("rank", "5200"))
                .put(new JSONObject()
                        .put("cid", "web shortcuts")
                        .put("pid", "com.amazon.cloud9.contentservice")
                        .put("rank", "5300"))
                .put(new JSONObject()
                        .put("cid", "top_enabled_skills")
                        .put("pid", "com.amazon.venezia")
                        .put("rank", "5400"))
                .put(new JSONObject()
                        .put("cid", "HUD")
                        .put("pid", "com.amazon.firelauncher.firehud")
                        .put("rank", "2000000000")));

        // Uses the same two keys as the baseline, so every payload built here fills both configs
        // that the baseline sets to null.
        cdaSettings.put(CDA_BLACKLIST_CONFIG_KEY, cdaBlacklistConfig);
        cdaSettings.put(CDA_OVERRIDE_CONFIG_KEY, cdaOverrideConfig);

        return cdaSettings;
    }
}
