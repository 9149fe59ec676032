/*
 * Turns app usage history into launcher cards, or into ids of cards to delete, depending on the
 * action received. Both drawCards methods first check the action against SUPPORTED_ACTIONS.
 * Removal actions map the affected AppIds to card ids through getCardId with the "FOR_YOU" prefix.
 * Every other supported action rebuilds the whole deck: generateCards reads the recent apps from
 * AppRecency and appends the extra apps in SUPPORTED_EXTRA_APPS that are not already recent.
 * constructCard then turns each app into one card, or into null when it cannot be launched or
 * lacks the usage time it needs.
 */
package com.amazon.fireappscardproducer.deck;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.fireappscardproducer.UserRestrictions;
import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppCategoryProvider;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.apps.PackageManagerUtils;
import com.amazon.fireappscardproducer.recency.AppRecency;
import com.amazon.firecard.Card;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.producer.util.IntentActions;
import com.amazon.firecard.template.LauncherPlayBackDescriptiveBuilderFactory;
import com.amazon.firecard.template.PlayBackDescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.RefMarkerUtil;
import com.amazon.firelauncher.RemoveActions;
import com.amazon.firelauncher.Targets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws cards for recently accessed apps and games. {@link App}'s usage history are retrieved from
 * {@link AppRecency} to querying recency based states and are used to construct app / game cards.
 * Supported actions / events that would trigger this class to return renewed / refreshed cards are
 * set in {@link #SUPPORTED_ACTIONS}
 */
public class AppsRecencyDeck implements Deck {
    private static final String TAG = FireLog.getTag(AppsRecencyDeck.class);
    /**
     * Exact action strings this deck reacts to; shouldProcessAction and both drawCards overloads
     * consult it. Each action that isRemoveAction treats as a removal is also listed here.
     */
    private static final Set<String> SUPPORTED_ACTIONS;
    /**
     * Apps, each given by package and launch activity, that get a card even without usage history.
     * They are matched against the recent apps with List.contains, so the match depends on AppId
     * equality.
     */
    private static final Set<AppId> SUPPORTED_EXTRA_APPS;
    private final Context context;
    private final AppRecency appRecency;
    private final PackageManagerUtils packageManagerUtils;
    private final SerializationHelper serializationHelper;
    private final UserRestrictions userRestrictions;
    private final AppCategoryProvider appCategoryProvider;

    static {
        // Wrapped unmodifiable so the static set shared by all instances cannot be changed. It
        // includes the refresh action that AppDecks sends to every deck, plus the bootstrap and
        // clear actions that only this deck handles.
        SUPPORTED_ACTIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                "com.amazon.fireappscardproducer.REFRESH_DECK",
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
                "com.amazon.kor.demo.CMS_RESET",
                "RECENT_APPS_BOOTSTRAP",
                "RECENT_SUPPORTED_EXTRA_APPS_BOOTSTRAP",
                "CLEAR_RECENT_APPS"
        )));
        // An entry yields a card only if AppRecency can resolve it, it is not suppressed and it
        // has a launch intent.
        SUPPORTED_EXTRA_APPS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
                new AppId("com.amazon.mp3", "com.amazon.mp3.client.activity.LauncherActivity"),
                new AppId("com.audible.application.kindle", "com.audible.application.SplashScreen"),
                new AppId("com.amazon.kindle", "com.amazon.kindle.TabletStartActivity"),
                new AppId("com.overdrive.mobile.android.libby",
                        "com.overdrive.mobile.android.nautilus.ui.Activity_Main"),
                new AppId("com.goodreads.kindle", "com.goodreads.kindle.ui.activity.SplashActivity"),
                new AppId("wsj.reader_t3", "wsj.ui.IssueActivity"),
                new AppId("com.anmedia.dailymail.kindlefire", "com.twipeappv4.MainActivity"),
                new AppId("com.nypost.tablet", "com.wizeline.nypost.ui.tabhost.NYPTabHostMainActivity"),
                new AppId("com.usatoday.android.gna2", "com.gannett.android.news.ActivityLoading"),
                new AppId("com.hoopladigital.android",
                        "com.hoopladigital.android.ui.activity.SplashScreenActivity"),
                new AppId("com.spotify.music", "com.spotify.music.MainActivity"),
                new AppId("com.pandora.android", "com.pandora.android.LauncherActivity"),
                new AppId("tunein.player", "tunein.ui.activities.TuneInHomeActivity"),
                new AppId("com.clearchannel.iheartradio.controller", "com.iheart.activities.NavDrawerActivity"),
                new AppId("com.clearchannel.iheartkids", "com.clearchannel.iheartkids.MainActivity"),
                new AppId("org.npr.one", "org.npr.one.HomeActivity"),
                new AppId("com.bbc.sounds", "com.bbc.sounds.ui.activity.MainActivity"),
                new AppId("com.bambuna.podcastaddict",
                        "com.bambuna.podcastaddict.activity.PodcastListActivity"),
                new AppId("com.aspiro.tidal", "com.aspiro.wamp.LoginFragmentActivity")
        )));
    }

    public AppsRecencyDeck(final Context context,
                           final AppRecency appRecency,
                           final PackageManagerUtils packageManagerUtils,
                           final SerializationHelper serializationHelper,
                           final UserRestrictions userRestrictions,
                           final AppCategoryProvider appCategoryProvider) {
        this.context = context;
        this.appRecency = appRecency;
        this.packageManagerUtils = packageManagerUtils;
        this.serializationHelper = serializationHelper;
        this.userRestrictions = userRestrictions;
        this.appCategoryProvider = appCategoryProvider;
    }

    @Override
    public boolean shouldProcessAction(String action) {
        // HashSet.contains matches whole strings and returns false for null, so a null action is
        // never processed.
        return SUPPORTED_ACTIONS.contains(action);
    }

    @Override
    public ProcessedCards drawCards(final String action,
                                    final List<AppId> affectedAppIds) throws Exception {
        // Checked again because AppDecks.drawCards() calls each deck with the refresh action
        // without asking shouldProcessAction first.
        if (!shouldProcessAction(action)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Unsupported action %s for Recent apps cards.", action));
            }
            return new ProcessedCards();
        }

        // A removal only produces ids, no new cards. The ids are built with the same "FOR_YOU"
        // prefix and format that constructCard uses, so they name the cards created earlier.
        if (isRemoveAction(action)) {
            // The first argument holds the ids to remove and the second the cards to add. Example:
            // AppId("com.spotify.music", "com.spotify.music.MainActivity") gives
            // "FOR_YOU_com.spotify.music_com.spotify.music.MainActivity".
            return new ProcessedCards(generateCardIds(affectedAppIds, "FOR_YOU"), Collections.emptyList());
        } else {
            return generateCards();
        }
    }

    @Override
    public ProcessedCards drawCards(final String action) throws Exception {
        // Passes no affected apps, so a removal action routed through this overload yields an
        // empty id list and removes nothing.
        return drawCards(action, Collections.emptyList());
    }

    /**
     * Generates cards for the recently used apps and for the supported extra apps, as set in
     * {@link #SUPPORTED_EXTRA_APPS}, that are not among the recent ones.
     *
     * @throws Exception
     */
    private ProcessedCards generateCards() throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Drawing Recent apps cards.");
        }
        final List<App> recentApps = this.appRecency.getRecentApps(
                Collections.emptyList(),
                true,
                50);
        // Ids of the recent apps, used below so that an extra app that is already recent does not
        // get a second card with the same id.
        final List<AppId> recentAppIds = new ArrayList<>();
        for (final App app : recentApps) {
            recentAppIds.add(app.getId());
        }

        final List<App> supportedExtraApps = new ArrayList<>();
        // Extra apps are skipped when already recent, when AppRecency returns null for them, or
        // when they are suppressed.
        for (final AppId appId : getSupportedExtraAppIds()) {
            if (!recentAppIds.contains(appId)) {
                final App app = this.appRecency.getApp(appId);
                // If app is not found in the app store, do not bother showing a card
                if (app == null) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Unable to find supported app: %s", appId));
                    }
                }
                // if app is suppressed, do not show a card at this point
                else if (app.isSuppressed()) {
                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Supported app (%s) is suppressed", appId));
                    }
                } else {
                    supportedExtraApps.add(app);
                }
            }
        }

        // When both lists are empty, the result is built with no arguments and carries no removal
        // ids, so cards drawn earlier are left alone.
        if (recentApps.isEmpty() && supportedExtraApps.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Recent apps and supported extra apps is empty.");
            }
            return new ProcessedCards();
        }

        // Recent apps are added first, in the order AppRecency returned them, then the extra apps.
        // Any app that constructCard rejects with null is left out.
        final List<Card> cards = new ArrayList<>();
        for (final App recent : recentApps) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "FY RECENT App : " + RuntimeUtils.obscure(recent.getPackageName()));
            }
            // false means the app must have a last usage time, which becomes the card's create
            // time.
            final Card constructedCard = constructCard(recent, false);
            if (constructedCard != null) {
                cards.add(constructedCard);
            }
        }
        for (final App supportedExtra : supportedExtraApps) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Supported extra app : " + RuntimeUtils.obscure(supportedExtra.getPackageName()));
            }
            // true means usage time is not required and the create time is forced to 0.
            final Card constructedCard = constructCard(supportedExtra, true);
            if (constructedCard != null) {
                cards.add(constructedCard);
            }
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Number of recent apps items : " + cards.size());
        }

        // A rebuild removes nothing and only supplies the full set of cards.
        return new ProcessedCards(Collections.emptyList(), cards);
    }

    static String getCardId(final String packageName, final String className, final String prefix) {
        // Produces "prefix_package_class". Both removal and card creation depend on this exact
        // format, so changing it breaks removal of cards created earlier.
        return String.format("%s_%s_%s", prefix, packageName, className);
    }

    Set<AppId> getSupportedExtraAppIds() {
        // Package-private and non-static, so it can be overridden to supply another set of extra
        // apps.
        return SUPPORTED_EXTRA_APPS;
    }

    private List<String> generateCardIds(final List<AppId> appIds, final String prefix) {
        // One id per AppId, in input order; duplicates in the input give duplicate ids.
        final List<String> cardIds = new ArrayList<>(appIds.size());
        for (final AppId appId : appIds) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "appId : " + RuntimeUtils.obscure(appId));
            }
            cardIds.add(getCardId(appId.getPackageName(), appId.getActivityName(), prefix));
        }
        return cardIds;
    }

    private boolean isRemoveAction(final String action) {
        // These actions lead to card removal instead of a rebuild.
        return RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_APPS")
                .equals(action) ||
                RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_GAMES")
                        .equals(action) ||
                "com.amazon.firelauncher.appmanager.APPS_REMOVED".equals(action) ||
                "com.amazon.cmsfirecardproducer.REMOVE_FROM_HOME".equals(action) ||
                "com.amazon.cmsfirecardproducer.REMOVE_FROM_DEVICE".equals(action) ||
                "CLEAR_RECENT_APPS".equals(action);
    }

    /**
     * Construct a card around an app.
     *
     * @param app                      the app to use to construct the card
     * @param installedButWithNoUsage True if the card is being constructed for an app that is
     *                                installed but has no usage history.
     * @return null if the app is not installed anymore, or if a recent app has no last usage time.
     * @throws Exception if there is a problem creating the compressed card content.
     */
    private Card constructCard(final App app, final boolean installedButWithNoUsage) throws Exception {
        // No launch intent for the package means it cannot be launched, so no card is made for it.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launchIntent == null) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("App %s is not installed, perhaps it was removed.",
                        RuntimeUtils.obscure(app)));
            }
            return null;
        }
        // Tags the launch intent with the same content type the card carries as an extra.
        launchIntent.putExtra("CONTENT_TYPE", "CONTENT_TYPE_APPS");
        final PlayBackDescriptiveImageItem imageItem = app.toPlayBackDescriptiveImageItem(context,
                IntentActions.forActivity(launchIntent, app.getPackageName(), "LAUNCH"),
                userRestrictions
        );
        // The card's primary and secondary actions are copied from the image item's main item.
        final Template template = new LauncherPlayBackDescriptiveBuilderFactory
                .TemplateBuilder(
                51,
                Collections.singletonList(imageItem)
        ).withActions(
                imageItem.getMainItem().getPrimaryAction(),
                imageItem.getMainItem().getSecondaryActions()
        ).build();
        final Long lastAccessedTime = app.getLastUsageTime();
        // Only recent-app cards need a usage time. A missing one is reported through
        // RuntimeUtils.warnOrDie, and if that call returns, the card is dropped.
        if (!installedButWithNoUsage && lastAccessedTime == null) {
            RuntimeUtils.warnOrDie(TAG,
                    String.format(
                            "ERROR: App %s with last usage time as null cannot be part of recent accessed apps.",
                            RuntimeUtils.obscure(app.getPackageName())));
            return null;
        }
        final Long updateTime = installedButWithNoUsage ? Long.valueOf(0L) : lastAccessedTime;
        // The content is the single template wrapped in a list, serialized to a string and
        // compressed. Cards are marked non-syncable.
        return new Card.Builder(
                "com.amazon.firelauncher.fireappscardproducer",
                getCardId(app.getPackageName(), app.getActivityName(), "FOR_YOU"),
                Targets.RECENT_APPS,
                Compression.compress(serializationHelper.writeObjectAsString(Collections.singletonList(template))),
                0
        ).withExtra("CONTENT_TYPE", "CONTENT_TYPE_APPS")
                .withExtra("REF_MARKER", RefMarkerUtil.getImpressionTag("FOR_YOU", "cn", "as"))
                .withExtra("CARD_NAME", String.format("%s_%s", "cn", "as"))
                .withExtra("INSTALLED_BUT_WITH_NO_USAGE", installedButWithNoUsage)
                .withCreateTime(updateTime)
                .withExtra("ASINS", app.getAsin())
                .withExtra("APP_CATEGORY", this.appCategoryProvider.getAppCategories(app))
                .isSyncable(false)
                .build();
    }

}
