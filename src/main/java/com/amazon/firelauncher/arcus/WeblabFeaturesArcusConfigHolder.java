/*
 * Supplies a fixed default configuration to the ArcusConfigHolder base class for several launcher
 * features. constructSegment returns no segments, so the baseline is the whole result.
 * constructBaseline builds one JSON object with nine top-level keys: welcome_continue_v2,
 * channels-v2, channels, five slimline entries and upnext. Each entry has the same shape:
 * ongoing_weblab set to JSONObject.NULL, and a configurations object whose single C child holds
 * that feature's settings. The tree is rebuilt from scratch on every call.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Concrete implementation of {@link ArcusConfigHolder}, which defines weblab verbs as described by
 * the weblabs in config in FireLauncher.
 */
public class WeblabFeaturesArcusConfigHolder extends ArcusConfigHolder {

    /**
     * FireLog tag string for this class.
     */
    private static final String TAG = FireLog.getTag(WeblabFeaturesArcusConfigHolder.class);

    public WeblabFeaturesArcusConfigHolder() {
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        // Empty, so there is no segment rule list and nothing can override the baseline.
        List<Segment> segmentList = new ArrayList<>();
        return segmentList;
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        // Every value put below is a literal boolean, an integer, a new object or array, or
        // JSONObject.NULL, and no key is null, so the JSONException declared by org.json's put is
        // not raised by this content.
        final JSONObject config = new JSONObject();

        // The feature's only setting is enable = true.
        JSONObject weblab0409 = new JSONObject()
            .put("ongoing_weblab", JSONObject.NULL)
            .put("configurations", new JSONObject()
                .put("C", new JSONObject()
                    .put("enable", true)));
        config.put("welcome_continue_v2", weblab0409);

        // Despite the indentation, the put("C", ...) call is chained on the new configurations
        // object, so C is nested inside configurations. Nine channels get positions 1 to 9, with
        // FOR_YOU first and NEWSSTAND last. APPSTORE, GAMES and APPSGAMES get no position and only
        // is_restricted = true.
        JSONObject weblab0432 = new JSONObject()
            .put("ongoing_weblab", JSONObject.NULL)
            .put("configurations", new JSONObject()
            .put("C", new JSONObject()
                .put("FOR_YOU", new JSONObject()
                    .put("position", 1))
                .put("DELIVERIES", new JSONObject()
                    .put("position", 2))
                .put("BOOKS", new JSONObject()
                    .put("position", 3))
                .put("VIDEOS", new JSONObject()
                    .put("position", 4))
                .put("GAMESAPPS", new JSONObject()
                    .put("position", 5))
                .put("SHOP", new JSONObject()
                    .put("position", 6))
                .put("MUSIC", new JSONObject()
                    .put("position", 7))
                .put("AUDIOBOOKS", new JSONObject()
                    .put("position", 8))
                .put("NEWSSTAND", new JSONObject()
                    .put("position", 9))
                .put("APPSTORE", new JSONObject()
                    .put("is_restricted", true))
                .put("GAMES", new JSONObject()
                    .put("is_restricted", true))
                .put("APPSGAMES", new JSONObject()
                    .put("is_restricted", true))));
        config.put("channels-v2", weblab0432);

        // Unlike channels-v2, this list has ten positioned entries, 1 to 10. RECENT takes position
        // 1 where channels-v2 has FOR_YOU. GAMES (5) and APPSTORE (7) get positions here rather
        // than restriction flags, which pushes MUSIC, AUDIOBOOKS and NEWSSTAND down to 8, 9 and
        // 10.
        JSONObject weblab0383 = new JSONObject()
                .put("ongoing_weblab", JSONObject.NULL)
                .put("configurations", new JSONObject()
                    .put("C", new JSONObject()
                        .put("RECENT", new JSONObject()
                            .put("position", 1))
                        .put("DELIVERIES", new JSONObject()
                            .put("position", 2))
                        .put("BOOKS", new JSONObject()
                            .put("position", 3))
                        .put("VIDEOS", new JSONObject()
                            .put("position", 4))
                        .put("GAMES", new JSONObject()
                            .put("position", 5))
                        .put("SHOP", new JSONObject()
                            .put("position", 6))
                        .put("APPSTORE", new JSONObject()
                            .put("position", 7))
                        .put("MUSIC", new JSONObject()
                            .put("position", 8))
                        .put("AUDIOBOOKS", new JSONObject()
                            .put("position", 9))
                        .put("NEWSSTAND", new JSONObject()
                            .put("position", 10))));
        config.put("channels", weblab0383);

        // each slimline weblab gets its own configuration object
        config.put("books_slimline", new JSONObject()
            .put("ongoing_weblab", JSONObject.NULL)
            .put("configurations", new JSONObject()
                    .put("C", new JSONObject()
                            .put("template_overrides", new JSONArray()))));
        // Like books_slimline, it is built from a new object and a new empty JSONArray, so no two
        // slimline keys share a mutable instance. Changing one key's template_overrides leaves the
        // others untouched.
        config.put("games_slimline", new JSONObject()
            .put("ongoing_weblab", JSONObject.NULL)
            .put("configurations", new JSONObject()
                    .put("C", new JSONObject()
                            .put("template_overrides", new JSONArray()))));
        config.put("apps_slimline", new JSONObject()
            .put("ongoing_weblab", JSONObject.NULL)
            .put("configurations", new JSONObject()
                    .put("C", new JSONObject()
                            .put("template_overrides", new JSONArray()))));
        config.put("audiobooks_slimline", new JSONObject()
            .put("ongoing_weblab", JSONObject.NULL)
            .put("configurations", new JSONObject()
                    .put("C", new JSONObject()
                            .put("template_overrides", new JSONArray()))));
        config.put("newsstand_slimline", new JSONObject()
            .put("ongoing_weblab", JSONObject.NULL)
            .put("configurations", new JSONObject()
                    .put("C", new JSONObject()
                            .put("template_overrides", new JSONArray()))));

        // Three up-next sections get item_limit values 2, 16 and 5, which sum to 23 items.
        JSONObject weblab0415 = new JSONObject()
                .put("ongoing_weblab", JSONObject.NULL)
                .put("configurations", new JSONObject()
                        .put("C", new JSONObject()
                                .put("UP_NEXT_CONTINUE", new JSONObject()
                                        .put("item_limit", 2))
                                .put("UP_NEXT_EXPLORE", new JSONObject()
                                        .put("item_limit", 16))
                                .put("UP_NEXT_TRENDING", new JSONObject()
                                        .put("item_limit", 5))));
        config.put("upnext", weblab0415);

        // The same nine-key tree is returned whatever the device state, since nothing here reads
        // input.
        return config;
    }
}
