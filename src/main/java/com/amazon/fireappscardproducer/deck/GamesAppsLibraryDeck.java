/*
 * Builds one library card that is shown under two launcher targets from the same list of recently
 * used regular apps and games. Any supported action triggers a full redraw, whichever apps were
 * affected. generateCards asks AppRecency for recent apps of the "REGULAR" and "GAME" kinds and
 * keeps only those with a launch intent. It builds one image template with a header and a "see
 * more" footer that opens the apps library, then emits one card per entry in TARGETS. If no app is
 * left, it returns the TARGETS strings as ids to remove, which works because each card's id equals
 * its target.
 */
package com.amazon.fireappscardproducer.deck;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.amazon.fireappscardproducer.R;
import com.amazon.fireappscardproducer.UserRestrictions;
import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.PackageManagerUtils;
import com.amazon.fireappscardproducer.recency.AppRecency;
import com.amazon.firecard.Card;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.producer.util.IntentActions;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.LauncherImageBuilderFactory;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PackageManagerProvider;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.RefMarkerUtil;
import com.amazon.firelauncher.RemoveActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Generates a games and apps library card. Recently used regular and game apps are used to
 * populate the contents of the card. Supported actions / events that would trigger this
 * class to return renewed / refreshed cards are set in {@link #SUPPORTED_ACTIONS}
 */
public final class GamesAppsLibraryDeck implements Deck {
    private static final String TAG = FireLog.getTag(GamesAppsLibraryDeck.class);
    /**
     * Serves both as the list of targets to draw for and as the card ids to delete, since each
     * card's id is its target name.
     */
    private static final List<String> TARGETS = Arrays.asList("GAMESAPPS", "APPSGAMES");
    /**
     * A static Intent shared by every draw. FLAG_ACTIVITY_CLEAR_TOP is set once, when the class
     * loads.
     */
    private static final Intent LIBRARY_LINK = new Intent(
            Intent.ACTION_VIEW,
            Uri.parse("amzn://apps/appslibrary")
    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    private static final Set<String> SUPPORTED_ACTIONS;
    private final Context context;
    private final AppRecency appRecency;
    private final PackageManagerUtils packageManagerUtils;
    private final SerializationHelper serializationHelper;
    private final UserRestrictions userRestrictions;

    static {
        // Unlike the recency deck, this set includes APPS_ADDED and leaves out the bootstrap and
        // clear actions.
        SUPPORTED_ACTIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                "com.amazon.fireappscardproducer.REFRESH_DECK",
                "com.amazon.firelauncher.appmanager.APPS_ADDED",
                "com.amazon.firecard.action.REFRESH_CARDS",
                "com.amazon.dcp.sso.action.account.added",
                Intent.ACTION_LOCALE_CHANGED,
                "com.amazon.firelauncher.appmanager.APPS_UPDATED",
                "com.amazon.firelauncher.appmanager.APPS_REMOVED",
                "com.amazon.action.PACKAGE_RECENCY_NOTIFICATION",
                RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_APPS"),
                RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_GAMES"),
                "com.amazon.cmsfirecardproducer.REMOVE_FROM_HOME",
                "com.amazon.cmsfirecardproducer.REMOVE_FROM_DEVICE",
                "com.amazon.kor.demo.CMS_RESET"
        )));
    }

    public GamesAppsLibraryDeck(final Context context,
                                final AppRecency appRecency,
                                final PackageManagerUtils packageManagerUtils,
                                final SerializationHelper serializationHelper,
                                final UserRestrictions userRestrictions) {
        this.context = context;
        this.appRecency = appRecency;
        this.packageManagerUtils = packageManagerUtils;
        this.serializationHelper = serializationHelper;
        this.userRestrictions = userRestrictions;
    }

    @Override
    public boolean shouldProcessAction(String action) {
        return SUPPORTED_ACTIONS.contains(action);
    }

    @Override
    public ProcessedCards drawCards(final String action,
                                    final List<AppId> affectedAppIds) throws Exception {
        // A removal action also lands here and rebuilds the card, because its contents come from
        // current recency data and not from the affected apps.
        if (action != null && shouldProcessAction(action)) {
            // everything is simple for this card, it always exists, so just draw it when it changes,
            // regardless of which apps have been affected
            return generateCards();
        } else {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG,
                        String.format("Unsupported action %s for games and apps library cards.", action));
            }
            // The unsupported path returns a ProcessedCards built with no arguments, so existing
            // cards are kept.
            return new ProcessedCards();
        }
    }

    @Override
    public ProcessedCards drawCards(final String action) throws Exception {
        // The affected-app list is ignored by the two-argument form anyway.
        return drawCards(action, Collections.emptyList());
    }

    /**
     * Generates one library card per target from the recently used regular and game apps that are
     * still installed. The footer of each card links to the apps library.
     *
     * @throws Exception
     */
    private ProcessedCards generateCards() throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Drawing games and apps library cards.");
        }
        // The card's contents come only from this query; the literal arguments are passed to
        // AppRecency as is.
        final List<App> libraryApps = this.appRecency.getRecentApps(Arrays.asList(
                        "REGULAR",
                        "GAME"),
                9);

        final List<ImageItem> itemPerApp = new ArrayList<>(libraryApps.size());
        for (final App app : libraryApps) {
            final Intent launchIntent = PackageManagerProvider.getPackageManager(context)
                    .getLaunchIntentForPackage(app.getPackageName());
            // Apps without a launch intent are skipped instead of shown with a broken launch
            // action.
            if (launchIntent == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("App %s is not installed, perhaps it was removed",
                            RuntimeUtils.obscure(app)));
                }
                continue;
            }
            itemPerApp.add(app.toImageItem(
                    context,
                    IntentActions.forActivity(launchIntent, app.getPackageName(), "LAUNCH"),
                    this.userRestrictions));
        }

        // When no launchable app remains, both target ids are returned for removal, so the card
        // disappears from both targets.
        if (itemPerApp.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "No unsuppressed apps or game. Delete the library card.");
            }
            return new ProcessedCards(TARGETS, Collections.emptyList());
        }

        // Header and footer text come from string resources, so the card follows the current
        // locale; that is why the locale-change action triggers a redraw.
        final TextItem header = new TextItem.Builder(
                context.getString(R.string.games_apps_header)).build();
        final TextItem footer = new TextItem.Builder(
                context.getString(R.string.see_more))
                .withPrimaryAction(IntentActions.forActivity(LIBRARY_LINK, context.getString(R.string.see_more))).build();

        // One template is built and reused for every target, so both cards show the same items.
        final Template gamesAppsTemplate = new LauncherImageBuilderFactory()
                .getImageHeaderFooterTemplate(73,
                        itemPerApp, header, footer).build();

        final List<Card> cards = new ArrayList<>(TARGETS.size());
        for (final String target : TARGETS) {
            // The ternary returns the target string itself for both entries: "GAMESAPPS" gives
            // "GAMESAPPS" and "APPSGAMES" gives "APPSGAMES". The template is serialized and
            // compressed again for each card.
            final Card card = new Card.Builder(
                    "com.amazon.firelauncher.fireappscardproducer",
                    target.equals("GAMESAPPS") ?
                            "GAMESAPPS" : "APPSGAMES",
                    target,
                    Compression.compress(serializationHelper.writeObjectAsString(Collections.singletonList(
                            gamesAppsTemplate))),
                    1
            ).withExtra("CONTENT_TYPE", "CONTENT_TYPE_GAMES_APPS")
                    .withExtra("REF_MARKER", RefMarkerUtil.getImpressionTag(target, "fyl"))
                    .withExtra("CARD_NAME", "fyl")
                    .isSyncable(false)
                    .build();
            cards.add(card);
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Number of Library items : " + cards.size());
        }
        // A successful draw removes no ids; the cards replace the earlier ones by having the same
        // ids.
        return new ProcessedCards(Collections.emptyList(), cards);
    }
}
