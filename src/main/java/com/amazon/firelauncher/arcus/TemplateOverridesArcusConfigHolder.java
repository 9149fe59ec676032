/*
 * Supplies an Arcus configuration holder whose baseline is a fixed JSON object and which defines
 * no segments. The baseline holds one object under "templateOverrides" with seven entries keyed
 * "0" through "6". Each entry names a card by producer id and card id, the target it belongs to,
 * its default template id, the template override id to use instead, and an enabled flag. All
 * values are literals built on each call, so the baseline never depends on runtime state.
 */
package com.amazon.firelauncher.arcus;

import com.amazon.firecard.arcus.ArcusConfigHolder;
import com.amazon.firecard.utility.FireLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of ArcusConfigHolder that fills in the segment list and the baseline object.
 */
public class TemplateOverridesArcusConfigHolder extends ArcusConfigHolder {

    private static final String TAG = FireLog.getTag(TemplateOverridesArcusConfigHolder.class);

    public TemplateOverridesArcusConfigHolder() {
        // Hands the class's log tag to the ArcusConfigHolder constructor.
        super(TAG);
    }

    @Override
    protected List<Segment> constructSegment() {
        // A new empty list each call, so no segment-specific variants are defined on top of the
        // baseline.
        return new ArrayList<>();
    }

    @Override
    protected JSONObject constructBaseline() throws JSONException {
        // The baseline has exactly one top-level key, "templateOverrides", whose value is the map
        // built below.
        JSONObject baseline = new JSONObject();
        JSONObject templateOverrides = constructTemplateOverrides();
        baseline.put("templateOverrides", templateOverrides);

        return baseline;
    }

    private JSONObject constructTemplateOverrides() throws JSONException {
        // Entry keys are the string indices "0" to "6"; put replaces on a duplicate key, so each
        // key must stay unique or an earlier entry is lost.
        JSONObject overrides = new JSONObject();

        // Static overrides are of the form:
        //    "key" : {
        //        "producerId":           The producer id of the card.
        //        "cardId":               The card id.
        //        "targetId":             The target id the card should go to on override.
        //        "templateId":           The template id of the default template of the card.
        //        "templateOverrideId":   The template override id to apply.
        //        "enabled":              This is whether this override is enabled or not.
        //    }
        overrides.put("0", new JSONObject()
                .put("producerId",         "com.amazon.kindle.cms.card.producer.BOOKS"     )
                .put("cardId",             "BOOKS_BOOKS_LIBRARY"                          )
                .put("targetId",           "BOOKS"                                        )
                .put("templateId",         11                                             )
                .put("templateOverrideId", 771                                            )
                .put("enabled",            true                                           )
        );

        // This entry and entry "2" use the same override id 73 for different cards and default
        // templates.
        overrides.put("1", new JSONObject()
                .put("producerId",         "com.amazon.ags.app"                    )
                .put("cardId",             "GCLibraryCard"                         )
                .put("targetId",           "GAMES"                                 )
                .put("templateId",         17                                      )
                .put("templateOverrideId", 73                                      )
                .put("enabled",            true                                    )
        );

        // Entries under different targets are independent of each other; each one is looked up by
        // its own producer and card id pair.
        overrides.put("2", new JSONObject()
                .put("producerId",         "com.amazon.kindle.cms.card.producer.APPS" )
                .put("cardId",             "APPSTORE_APPS_LIBRARY"                     )
                .put("targetId",           "APPSTORE"                                  )
                .put("templateId",         3                                           )
                .put("templateOverrideId", 73                                          )
                .put("enabled",            true                                        )
        );

        // Shares override id 771 with entry "0" but starts from default template 7 instead of 11.
        overrides.put("3", new JSONObject()
                .put("producerId",         "com.amazon.kindle.cms.card.producer.NEWSSTAND")
                .put("cardId",             "NEWSSTAND_NEWSSTAND_LIBRARY"                   )
                .put("targetId",           "NEWSSTAND"                                     )
                .put("templateId",         7                                               )
                .put("templateOverrideId", 771                                             )
                .put("enabled",            true                                            )
        );

        // Uses override id 72, a different value from every other entry in the map.
        overrides.put("4", new JSONObject()
                .put("producerId",         "com.amazon.kindle.cms.card.producer.AUDIO_BOOKS")
                .put("cardId",             "AUDIOBOOKS_AUDIO_BOOKS_LIBRARY"                 )
                .put("targetId",           "AUDIOBOOKS"                                     )
                .put("templateId",         23                                               )
                .put("templateOverrideId", 72                                               )
                .put("enabled",            true                                             )
        );

        // Entries "5" and "6" describe the same card, target and default template 87, differing
        // only in override id, 130 against 131, and in the enabled flag. Only entry "6" is
        // enabled, so a reader that honours the flag applies 131.
        overrides.put("5", new JSONObject()
                .put("producerId",         "com.amazon.firelauncher.launchercardproducer")
                .put("cardId",             "RECENT_APPS"                                  )
                .put("targetId",           "FOR_YOU"                                      )
                .put("templateId",         87                                             )
                .put("templateOverrideId", 130                                            )
                .put("enabled",            false                                          )
        );

        // Duplicating the card under a new key rather than a new value keeps both override ids in
        // the baseline while only the enabled one takes effect.
        overrides.put("6", new JSONObject()
                .put("producerId",         "com.amazon.firelauncher.launchercardproducer")
                .put("cardId",             "RECENT_APPS"                                  )
                .put("targetId",           "FOR_YOU"                                      )
                .put("templateId",         87                                             )
                .put("templateOverrideId", 131                                            )
                .put("enabled",            true                                           )
        );

        // Returns a new object on each call, so callers may change it without affecting later
        // baselines.
        return overrides;
    }
}
