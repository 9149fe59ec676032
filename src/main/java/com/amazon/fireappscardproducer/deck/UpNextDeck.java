/*
 * Produces one up-next card per recently used, launchable app, or lists card ids to delete when
 * apps are removed. drawCards checks the action against a fixed set. The package-removed action
 * and the two remove-from-home actions turn removedAppIds into card ids, while every other
 * accepted action rebuilds all cards from recency data. getCardId links the two paths: it derives
 * the id from package and activity name, so ids computed for deletion match the ids cards were
 * built with.
 */
package com.amazon.fireappscardproducer.deck;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.fireappscardproducer.R;
import com.amazon.fireappscardproducer.UserRestrictions;
import com.amazon.fireappscardproducer.apps.App;
import com.amazon.fireappscardproducer.apps.AppId;
import com.amazon.fireappscardproducer.recency.AppRecency;
import com.amazon.firecard.Card;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.producer.util.IntentActions;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.Template;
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
 * The {@link Deck} for up next recent cards.
 */
public class UpNextDeck implements Deck {
    private static final String TAG = FireLog.getTag(UpNextDeck.class);
    /**
     * Both the apps and the games remove-from-home actions are accepted here, matching the
     * combined CONTENT_TYPE_GAMES_APPS extra on every card this deck builds.
     */
    private static final Set<String> SUPPORTED_ACTIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("com.amazon.fireappscardproducer.REFRESH_DECK",
            "com.amazon.firecard.action.REFRESH_CARDS",
            "com.amazon.dcp.sso.action.account.added",
            "android.intent.action.LOCALE_CHANGED",
            "com.amazon.firelauncher.appmanager.APPS_ADDED",
            "com.amazon.firelauncher.appmanager.APPS_UPDATED",
            "com.amazon.firelauncher.appmanager.APPS_REMOVED",
            "com.amazon.action.PACKAGE_RECENCY_NOTIFICATION",
            RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_APPS"),
            RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_GAMES"),
            "com.amazon.kor.demo.CMS_RESET")));
    private final Context context;
    private final AppRecency appRecency;
    private final SerializationHelper serializationHelper;
    private final UserRestrictions userRestrictions;

    public UpNextDeck(final Context context,
                      final AppRecency appRecency,
                      final SerializationHelper serializationHelper,
                      final UserRestrictions userRestrictions) {
        this.context = context;
        this.appRecency = appRecency;
        this.serializationHelper = serializationHelper;
        this.userRestrictions = userRestrictions;
    }

    @Override
    public boolean shouldProcessAction(final String action) {
        return SUPPORTED_ACTIONS.contains(action);
    }

    @Override
    public ProcessedCards drawCards(final String action, final List<AppId> removedAppIds) throws Exception {
        final List<Card> cards;

        // A null action is rejected before the equals calls below can throw. Like an unlisted
        // action, it yields a result with nothing to add or delete.
        if (action == null || !shouldProcessAction(action)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Unsupported action %s for up next cards.", action));
            }
            return new ProcessedCards();
        }

        // Removal actions only delete and rebuild nothing. The ids come solely from removedAppIds,
        // so the one-argument drawCards, which passes an empty list, deletes nothing for these
        // actions.
        if (action.equals("com.amazon.firelauncher.appmanager.APPS_REMOVED")
                || action.equals(RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_APPS"))
                || action.equals(RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_GAMES"))) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Removing Up Next cards.");
            }
            return new ProcessedCards(getCardIds(removedAppIds), Collections.<Card>emptyList());
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Replacing all Up Next cards, with app last used time.");
        }

        // Copied into a new ArrayList so the system apps can be appended without changing the list
        // AppRecency returned. Cards follow this order: the four listed types first, then the
        // system apps.
        final List<App> recentAppApps = new ArrayList<>(appRecency.getRecentApps(Arrays.asList("REGULAR", "GAME", "PERIODICAL", "SIDELOADED")));

        // System apps come from a separate three-argument AppRecency query and are appended after
        // the others.
        recentAppApps.addAll(appRecency.getRecentApps(Collections.singletonList("SYSTEM"), Boolean.TRUE, null));

        cards = getCards(recentAppApps);
        // Rebuild paths delete nothing; each card's id comes from getCardId for its app.
        return new ProcessedCards(Collections.<String>emptyList(), cards);
    }

    @Override
    public ProcessedCards drawCards(final String action) throws Exception {
        return drawCards(action, Collections.<AppId>emptyList());
    }

    /**
     * Key for both adding and deleting. For example, package com.example.game with activity .Main
     * gives "UP_NEXT_RECENT_com.example.game_.Main". Equal AppIds yield equal ids.
     */
    String getCardId(final AppId app) {
        return String.format("%s_%s_%s", "UP_NEXT_RECENT", app.getPackageName(), app.getActivityName());
    }

    private List<Card> getCards(List<App> apps) throws Exception {
        List<Card> cards = new ArrayList<>(apps.size());
        for (App app : apps) {
            final PackageManager packageManager = PackageManagerProvider.getPackageManager(context);
            // Apps whose package has no launch intent are skipped, so recency entries for
            // uninstalled packages produce no card.
            final Intent appLaunchIntent = packageManager.getLaunchIntentForPackage(app.getPackageName());

            if (appLaunchIntent == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("App %s is not installed, perhaps it was removed", RuntimeUtils.obscure(app)));
                }
                continue;
            }
            // The item gets the remove-from-up-next string resource. Its primary and secondary
            // actions are copied onto the single-item template built around it, with 122 passed as
            // the template's first argument.
            DescriptiveImageItem appItem = app.toDescriptiveImageItem(context, IntentActions.forActivity(appLaunchIntent, app.getPackageName(), "LAUNCH"), userRestrictions, R.string.remove_from_upnext);
            Template template = new LauncherDescriptiveBuilderFactory().getDescriptiveImageTemplate(122, Collections.singletonList(appItem))
                    .withActions(appItem.getPrimaryAction(), appItem.getSecondaryActions()).build();

            // The card's create time comes from the app's last usage time, not from the time of
            // drawing. The one-element template list is serialized and compressed as the body, and
            // the app's ASIN goes into the ASINS extra.
            cards.add(
                    new Card.Builder("com.amazon.firelauncher.fireappscardproducer", getCardId(app.getId()), "UP_NEXT_RECENT",
                            Compression.compress(serializationHelper.writeObjectAsString(Collections.singletonList(template))),
                            0)
                            .withCreateTime(app.getLastUsageTime())
                            .withExtra("CONTENT_TYPE", "CONTENT_TYPE_GAMES_APPS")
                            .withExtra("REF_MARKER",
                                    RefMarkerUtil.getImpressionTag("UP_NEXT_RECENT", "urt"))
                            .withExtra("CARD_NAME", "urt")
                            .withExtra("ASINS", app.getAsin())
                            .isSyncable(false).build());
        }

        return cards;
    }

    /**
     * Maps each AppId through getCardId in input order. An empty list yields an empty list, and
     * duplicate AppIds yield duplicate ids.
     */
    private List<String> getCardIds(List<AppId> appIdList) {
        final List<String> cardIds = new ArrayList<>(appIdList.size());

        for (AppId appId : appIdList) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "appId : " + RuntimeUtils.obscure(appId));
            }
            cardIds.add(getCardId(appId));
        }

        return cardIds;
    }
}
