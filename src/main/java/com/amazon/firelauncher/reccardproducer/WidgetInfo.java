/*
 * Describes each recommendation widget by its server group, channel, fallback content type, widget
 * name and limits on recs, seed rank and widget count. Two static lookup maps turn product group
 * IDs into content types and content types into short names. getContentType combines them with a
 * channel to classify a Recommendation. Every constant's channel is checked in its constructor
 * against RefMarkerUtil.TARGET_REF_PARTIAL, so a channel missing there throws and the enum cannot
 * be initialized.
 */
package com.amazon.firelauncher.reccardproducer;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.RefMarkerUtil;
import com.amazon.kindle.p13n.model.Recommendation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Information about the different widgets, e.g. the Newsstand widget.
 */
public enum WidgetInfo {
    // {group name on server}, {channel name}, {default content type} {widget name}
    // default content type is used for widget with multiple content types like Games Apps
    Audiobooks("device-launcher-magazine-audible", "AUDIOBOOKS", "CONTENT_TYPE_AUDIOBOOK", "REC_CARD"),
    Books("device-launcher-magazine-books", "BOOKS", "CONTENT_TYPE_BOOKS", "REC_CARD"),
    ForYouMagazine("device-launcher-magazine-for-you", "FOR_YOU", "CONTENT_TYPE_BOOKS", "FOR_YOU_MAGAZINE_REC_CARD"),
    Music("device-launcher-magazine-music", "MUSIC", "CONTENT_TYPE_MUSIC", "REC_CARD"),
    Newsstand("device-launcher-magazine-newsstand", "NEWSSTAND", "CONTENT_TYPE_NEWSSTAND", "REC_CARD"),
    Shop("device-launcher-magazine-shop", "SHOP", "CONTENT_TYPE_SHOP", "REC_CARD"),
    /**
     * Asks for at least 10 recs instead of the default 12; the other limits match the defaults.
     */
    GamesApps("device-launcher-magazine-games-apps", "GAMESAPPS", "CONTENT_TYPE_GAMES_APPS", "REC_CARD", 10, 15, 10, Integer.MAX_VALUE),
    ForYouPablo("device-launcher-magazine-for-you-pablo", "FOR_YOU", "CONTENT_TYPE_BOOKS", "FOR_YOU_PABLO_REC_CARD"),
    EmptyLibrary("device-launcher-empty-library", "LIBRARY", "CONTENT_TYPE_BOOKS", "EMPTY_LIBRARY_REC_CARD"),
    /**
     * Accepts as few as 1 rec and as many as 50, so this widget can show far more or fewer recs
     * than the others.
     */
    UpNext("device-launcher-home", "UP_NEXT_REC", "CONTENT_TYPE_BOOKS", "UP_NEXT_CARD", 1, 50, 10, Integer.MAX_VALUE);

    /**
     * Widgets that belong to content channels.
     */
    public static final Set<WidgetInfo> CONTENT_CHANNEL_WIDGET_INFOS =  Collections.unmodifiableSet(
            new HashSet<WidgetInfo>(Arrays.asList(WidgetInfo.Audiobooks, WidgetInfo.Books, WidgetInfo.Music, WidgetInfo.Newsstand, WidgetInfo.Shop, WidgetInfo.GamesApps)));

    /** Mapping of product groups to card content types */
    public static Map<String, String> PRODUCT_GROUP_TO_TYPE;

    /**
     * Mapping of card content types (for chart creation) to abbreviated name (for chart update).
     */
    public static Map<String, String> TYPE_TO_NAME;
    private static final String TAG = FireLog.getTag(WidgetInfo.class);

    static {
        // Enum constants are built before this block runs, so constructor code such as validate()
        // must not read these two maps; they are still null then.
        Map<String, String> productGroupMap = new HashMap<String, String>();
        Map<String, String> typeNameMap = new HashMap<String, String>();

        // Every games/apps product group first maps to CONTENT_TYPE_GAMES_APPS, and getContentType
        // then narrows it by channel.
        productGroupMap.put("mobile_application_display_on_website", "CONTENT_TYPE_GAMES_APPS");
        productGroupMap.put("audible_display_on_website", "CONTENT_TYPE_AUDIOBOOK");
        productGroupMap.put("ebooks_display_on_website", "CONTENT_TYPE_BOOKS");
        productGroupMap.put("digital_musicplaylist_display_on_website", "CONTENT_TYPE_MUSIC");
        productGroupMap.put("digital_music_album_display_on_website", "CONTENT_TYPE_MUSIC");
        productGroupMap.put("digital_music_track_display_on_website", "CONTENT_TYPE_MUSIC");
        productGroupMap.put("digital_music_artist_display_on_website", "CONTENT_TYPE_MUSIC");
        productGroupMap.put("digitaltextfeeds_display_on_website", "CONTENT_TYPE_NEWSSTAND");
        productGroupMap.put("download_tv_episode_display_on_website", "CONTENT_TYPE_VIDEO");
        productGroupMap.put("download_tv_season_display_on_website", "CONTENT_TYPE_VIDEO");
        productGroupMap.put("download_tv_series_display_on_website", "CONTENT_TYPE_VIDEO");
        productGroupMap.put("download_movie_display_on_website", "CONTENT_TYPE_VIDEO");

        // Keys here are content types, including CONTENT_TYPE_GAMES and CONTENT_TYPE_APPS, which
        // only come from the channel split in getContentType.
        typeNameMap.put("CONTENT_TYPE_GAMES_APPS", "as");
        typeNameMap.put("CONTENT_TYPE_AUDIOBOOK", "au");
        typeNameMap.put("CONTENT_TYPE_BOOKS", "bk");
        typeNameMap.put("CONTENT_TYPE_MUSIC", "mu");
        typeNameMap.put("CONTENT_TYPE_NEWSSTAND", "nw");
        typeNameMap.put("CONTENT_TYPE_VIDEO", "atv");
        typeNameMap.put("CONTENT_TYPE_SHOP", "sh");
        typeNameMap.put("CONTENT_TYPE_GAMES", "gm");
        typeNameMap.put("CONTENT_TYPE_APPS", "app");

        PRODUCT_GROUP_TO_TYPE = Collections.unmodifiableMap(productGroupMap);
        TYPE_TO_NAME = Collections.unmodifiableMap(typeNameMap);
    }

    private final String widgetGroup; // The corresponding widget group on the server
    private final String channel;
    private final String fallbackContentType;
    private final String name;
    private final int minRecs;
    /**
     * Maximum number of recs we show on the widget.
     */
    private final int maxRecs;

    /**
     * Maximum number of this widget that may be created.
     */
    private final int maxNumWidgets;

    /**
     * Rank within a widget at which to start looking for a rec card to be the seed of a chart.
     */
    private final int startRank;

    WidgetInfo(String widgetGroupId, String channel, String contentType, String name) {
        // Defaults are minRecs 12, maxRecs 15, startRank 10 and no cap on the widget count.
        this(widgetGroupId, channel, contentType, name, 12, 15, 10, Integer.MAX_VALUE);
    }

    WidgetInfo(String widgetGroupId, String channel, String contentType, String name, int minRecs, int maxRecs, int startRank, int maxNumWidgets) {
        widgetGroup = widgetGroupId;
        this.channel = channel;
        fallbackContentType = contentType;
        this.name = name;
        this.minRecs = minRecs;
        this.maxRecs = maxRecs;
        this.startRank = startRank;
        this.maxNumWidgets = maxNumWidgets;
        // Runs once per constant during enum initialization, so a bad channel fails fast instead
        // of surfacing later in getChannelAbbr.
        validate();
    }

    private void validate() {
        // Ensure that we can map channel -> channel abbr.
        if (!RefMarkerUtil.TARGET_REF_PARTIAL.containsKey(channel)) {
            throw new IllegalArgumentException(String.format("Channel %s does not map to a ref partial in RefMarkerUtil", channel));
        }
    }

    /**
     * Decides in this order: shop flag, music-station flag, product group lookup, then the
     * channel's fallback type. For example, an unknown product group on channel "SHOP" yields
     * CONTENT_TYPE_SHOP from the Shop constant, and a music station always yields
     * CONTENT_TYPE_MUSIC whatever the channel.
     */
    public static String getContentType(Recommendation recommendation, String channel) {
        String result;

        // Shop products and music stations are not mapped from product groups.
        if (recommendation.getIsAmazonShopProduct()) {
            result =  "CONTENT_TYPE_SHOP";
        } else if (recommendation.getIsMusicStation()) {
            result = "CONTENT_TYPE_MUSIC";
        } else {
            result = PRODUCT_GROUP_TO_TYPE.get(recommendation.getProductGroupID());
            if (result == null) {
                // The first constant in declaration order whose channel matches wins. FOR_YOU
                // therefore resolves through ForYouMagazine, which has the same fallback type as
                // ForYouPablo.
                for (WidgetInfo widgetInfo : WidgetInfo.values()) {
                    if (widgetInfo.getChannel().equals(channel)) {
                        result = widgetInfo.fallbackContentType;
                        break;
                    }
                }
            } else if (result.equals("CONTENT_TYPE_GAMES_APPS")) {
                // Games/apps product groups are split by channel; unknown channels fall back to apps.
                switch (channel) {
                case "GAMESAPPS":
                    result = "CONTENT_TYPE_GAMES_APPS";
                    break;
                case "GAMES":
                    result = "CONTENT_TYPE_GAMES";
                    break;
                case "APPS":
                    result = "CONTENT_TYPE_APPS";
                    break;
                default:
                    result = "CONTENT_TYPE_APPS";
                    break;
                }
            }

            // Null here means neither the product group map nor any widget channel matched, for
            // example channel "GAMES" with an unmapped product group. Debuggable builds throw, and
            // other builds log and return null to the caller.
            if (result == null) {
                final String message = String.format("Unable to determine content type for rec: %s for channel: %s", recommendation.getTitle(), channel);
                if (RuntimeUtils.isDebuggable()) {
                    throw new IllegalStateException(message);
                } else {
                    Log.wtf(TAG, message);
                }
            }
        }

        return result;
    }

    /**
     * Returns null for any content type without an entry in TYPE_TO_NAME.
     */
    public static String getContentTypeAbbreviation(String contentType) {
        return TYPE_TO_NAME.get(contentType);
    }

    public String getWidgetGroup() {
        return widgetGroup;
    }

    public String getChannel() {
        return channel;
    }

    public String getChannelAbbr() {
        // ForYouPablo shares channel FOR_YOU with ForYouMagazine, so it returns its own
        // abbreviation to stay distinguishable from the shared ref partial.
        if (this == ForYouPablo) {
           return "fyp";
        } else {
           return RefMarkerUtil.TARGET_REF_PARTIAL.get(channel);
        }
    }

    public String getName() {
        return name;
    }

    public int getMinRecs() {
        return minRecs;
    }

    public int getMaxRecs() {
        return maxRecs;
    }

    public int getMaxNumWidgets() {
        // Every constant currently uses Integer.MAX_VALUE, so no widget type is capped.
        return maxNumWidgets;
    }

    /**
     * The seed search starts at rank 10 for every constant, whether it uses the default or an
     * explicit value.
     */
    public int getStartRank() {
        return startRank;
    }
}
