/*
 * Builds one downloaded-content card for either the games or the apps library section, or asks for
 * its deletion when no launchable app remains. create turns the section name into one of the two
 * AppSectionParams constants, and the constructor derives the card id and header resource from it.
 * drawCards first checks the action against the shared action set plus the section's own remove
 * action. generateCards then reads recent apps of the section's app types, keeps those that have a
 * launch intent, and wraps them in a single header-and-tail template card. When
 * RuntimeUtils.isDebuggable() is true, a second card with a "-test" id and the TCP target is added
 * or deleted along with it.
 */
package com.amazon.fireappscardproducer.deck;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.amazon.firecard.action.Action;
import com.amazon.firecard.producer.util.IntentActions;
import com.amazon.firecard.template.DescriptiveImageItem;
import com.amazon.firecard.template.LauncherDescriptiveBuilderFactory;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PackageManagerProvider;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.RefMarkerUtil;
import com.amazon.firelauncher.RemoveActions;
import com.amazon.firelauncher.Targets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The {@link Deck} which manages the Apps and Games library cards.
 */
public final class LibrarySectionDeck implements Deck {
    private static final String TAG = FireLog.getTag(LibrarySectionDeck.class);
    /**
     * Actions every section deck accepts. Each deck also accepts the one section-specific action
     * from its SectionParams, so shouldProcessAction has to check both sets.
     */
    private static final Set<String> COMMON_SUPPORTED_ACTIONS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("com.amazon.fireappscardproducer.REFRESH_DECK",
            "com.amazon.firecard.action.REFRESH_CARDS",
            "com.amazon.dcp.sso.action.account.added",
            "android.intent.action.LOCALE_CHANGED",
            "com.amazon.firelauncher.appmanager.APPS_ADDED",
            "com.amazon.firelauncher.appmanager.APPS_UPDATED",
            "com.amazon.firelauncher.appmanager.APPS_REMOVED",
            "com.amazon.action.PACKAGE_RECENCY_NOTIFICATION",
            "com.amazon.cmsfirecardproducer.REMOVE_FROM_HOME",
            "com.amazon.cmsfirecardproducer.REMOVE_FROM_DEVICE",
            "com.amazon.kor.demo.CMS_RESET"
    )));
    /**
     * Only the apps section accepts the remove-from-home action built for the apps content type,
     * and only the games section accepts the games one below. A deck therefore ignores removals
     * aimed at the other section.
     */
    private static final Set<String> APPS_SUPPORTED_ACTIONS = Collections.singleton(RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_APPS"));
    private static final Set<String> GAMES_SUPPORTED_ACTIONS = Collections.singleton(RemoveActions.getAction(RemoveActions.RemoveType.FROM_HOME, "CONTENT_TYPE_GAMES"));
    private final Context context;
    private final AppRecency appRecency;
    private final PackageManagerUtils packageManagerUtils;
    private final SerializationHelper serializationHelper;
    private final UserRestrictions userRestrictions;
    private final SectionParams sectionParams;
    /**
     * Id of the one card this deck pushes or deletes: the parent card id plus "-downloaded", for
     * example "library-apps-downloaded". The debug card appends "-test" to it.
     */
    private final String downloadedCardId;
    /**
     * Holds a string resource id, not text. It is resolved with context.getString on every
     * generateCards call, so a redraw after the accepted locale-change action picks up the
     * translated header.
     */
    private final int downloadedCardTitle;

    /**
     * Factory method to create a new {@link Deck} for the Apps and Games section
     *
     * @param context             the application context
     * @param sectionType         the type of the section for which to create a {@link Deck}. Must not be {@code null}
     * @param appRecency          source of the recently used apps
     * @param packageManagerUtils package manager utility
     * @param serializationHelper the serialization helper for serializing card templates
     * @param userRestrictions    restrictions defined by the user for applications
     * @return the {@link Deck} to manage cards in the apps and games sections
     * @throws IllegalArgumentException if {@code sectionType} is not one of {"games", "apps"}.
     */
    public static Deck create(final Context context,
                              final String sectionType,
                              final AppRecency appRecency,
                              final PackageManagerUtils packageManagerUtils,
                              final SerializationHelper serializationHelper,
                              final UserRestrictions userRestrictions) {
        // A null sectionType makes getSectionParams throw NullPointerException from equals. An
        // unknown one throws IllegalArgumentException. In both cases no deck is built.
        return new LibrarySectionDeck(context, appRecency, packageManagerUtils, serializationHelper, userRestrictions, getSectionParams(sectionType));
    }

    /**
     * Linear, case-sensitive search over the enum constants by section name. "games" matches
     * GAMES, while "Games" matches nothing and falls through to the exception.
     */
    private static SectionParams getSectionParams(String sectionType) {
        for (SectionParams sectionParams : AppSectionParams.values()) {
            if (sectionType.equals(sectionParams.getSectionType())) {
                return sectionParams;
            }
        }
        throw new IllegalArgumentException(String.format("Section type %s is not supported", sectionType));
    }

    LibrarySectionDeck(final Context context,
                       final AppRecency appRecency,
                       final PackageManagerUtils packageManagerUtils,
                       final SerializationHelper serializationHelper,
                       final UserRestrictions userRestrictions,
                       final SectionParams sectionParams) {
        this.context = context;
        this.appRecency = appRecency;
        this.packageManagerUtils = packageManagerUtils;
        this.serializationHelper = serializationHelper;
        this.userRestrictions = userRestrictions;
        this.sectionParams = sectionParams;
        // Derived per deck from the section's parent id: the games deck gets
        // "library-games-downloaded" and the apps deck gets "library-apps-downloaded".
        downloadedCardId = sectionParams.getParentCardId() + "-downloaded";
        // Any section type other than "games" gets the apps header. Through create only the two
        // enum constants reach this point, but this package-private constructor accepts any
        // SectionParams implementation.
        this.downloadedCardTitle = sectionParams.getSectionType().equals("games") ? R.string.downloaded_games_header : R.string.downloaded_apps_header;
    }

    @Override
    public boolean shouldProcessAction(final String action) {
        // Accepts the union of the shared set and the section's own set. For example, the games
        // remove-from-home action returns true for the games deck and false for the apps deck.
        return COMMON_SUPPORTED_ACTIONS.contains(action) || sectionParams.supportedActions().contains(action);
    }

    /**
     * Every accepted action, including the package-removed and remove-from-home ones, triggers a
     * full regeneration. removedAppIds is never read, because this deck produces one aggregate
     * card rather than one card per app.
     */
    @Override
    public ProcessedCards drawCards(final String action, final List<AppId> removedAppIds) throws Exception {
        if (!shouldProcessAction(action)) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("Unsupported action %s for Apps Library cards.", action));
            }
            // Carries no ids to delete and no cards to add.
            return new ProcessedCards();
        }
        return generateCards();

    }

    @Override
    public ProcessedCards drawCards(final String action) throws Exception {
        // Passes an empty id list, which the two-argument form ignores anyway.
        return drawCards(action, Collections.<AppId>emptyList());
    }

    private ProcessedCards generateCards() throws Exception {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format("Drawing cards for section %s", sectionParams.getSectionType()));
        }

        // The items keep the order of this list, so AppRecency's ordering decides the item order
        // inside the card.
        final List<App> apps = appRecency.getRecentApps(sectionParams.getAppTypes());
        final List<DescriptiveImageItem> items = new ArrayList<>(apps.size());
        for (final App app : apps) {
            final PackageManager packageManager = PackageManagerProvider.getPackageManager(context);
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // for example when it was uninstalled after its usage was recorded. Such apps are
            // skipped instead of becoming items that could not start.
            final Intent appLaunchIntent = packageManager.getLaunchIntentForPackage(app.getPackageName());

            if (appLaunchIntent == null) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("App %s is not installed, perhaps it was removed", RuntimeUtils.obscure(app)));
                }
                continue;
            }
            // Each item launches its package through the resolved launch intent. userRestrictions
            // is passed on to App when the item is built.
            items.add(app.toDescriptiveImageItem(context, IntentActions.forActivity(appLaunchIntent, app.getPackageName(), "LAUNCH"), userRestrictions));
        }

        // With no launchable apps, the deck deletes the section card instead of pushing an empty
        // one. The "-test" id is deleted under the same isDebuggable check that adds it, so
        // deletions mirror what the non-empty path would have pushed.
        if (items.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format("No items returned for app types %s, deleting card", sectionParams.getAppTypes()));
            }
            // Capacity 2 matches the at most two ids added below.
            final List<String> cardIdsToRemove = new ArrayList<>(2);
            cardIdsToRemove.add(downloadedCardId);
            if (RuntimeUtils.isDebuggable()) {
                cardIdsToRemove.add(downloadedCardId + "-test");
            }
            return new ProcessedCards(cardIdsToRemove, Collections.<Card>emptyList());
        }

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Pushing cards with %d apps for section %s", items.size(), sectionParams.getSectionType()));
        }

        final TextItem headerItem = new TextItem.Builder(context.getString(downloadedCardTitle)).build();
        // The tail action opens the section's library URI with a "downloaded" extra set to true.
        // FLAG_ACTIVITY_CLEAR_TOP reuses a running instance of the target activity by clearing the
        // activities above it, instead of stacking a new one.
        final Intent launchMyLibraryActivityIntent = new Intent(Intent.ACTION_VIEW, sectionParams.getLibraryUri())
                .putExtra("downloaded", true)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final Action moreAppsAction = IntentActions.forActivity(launchMyLibraryActivityIntent, context.getString(R.string.dummy));
        final LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder builder = new LauncherDescriptiveBuilderFactory.HeaderTailActionTemplateBuilder(99, items, headerItem);
        builder.withTailAction(moreAppsAction);

        final List<Card> cards = new ArrayList<>();
        // The built template is wrapped in a one-element list, serialized to a string by
        // serializationHelper and compressed, and that payload becomes the card body. The card is
        // not syncable. Both its target and its REF_MARKER impression tag use the regular, non-TCP
        // target.
        cards.add(
                new Card.Builder("com.amazon.firelauncher.fireappscardproducer", downloadedCardId, sectionParams.getTarget(false),
                        Compression.compress(serializationHelper.writeObjectAsString(Collections.singletonList(builder.build()))),
                        1)
                        .withExtra("CONTENT_TYPE", sectionParams.getContentType())
                        .withExtra("REF_MARKER", RefMarkerUtil.getImpressionTag(sectionParams.getTarget(false), "fyl"))
                        .withExtra("CARD_NAME", "fyl").isSyncable(false).build());

        // The debug copy uses the "-test" id and the TCP target. It calls builder.build() a second
        // time for its own body and, unlike the main card, carries no REF_MARKER extra.
        if (RuntimeUtils.isDebuggable()) {
            cards.add(
                    new Card.Builder("com.amazon.firelauncher.fireappscardproducer", downloadedCardId + "-test", sectionParams.getTarget(true),
                            Compression.compress(serializationHelper.writeObjectAsString(Collections.singletonList(builder.build()))),
                            1)
                            .withExtra("CONTENT_TYPE", sectionParams.getContentType())
                            .withExtra("CARD_NAME", "fyl").isSyncable(false).build());

        }

        // The non-empty path deletes nothing and returns one card, or two when
        // RuntimeUtils.isDebuggable() is true.
        return new ProcessedCards(Collections.<String>emptyList(), cards);
    }

    /**
     * Per-section settings that generateCards reads: the app types for the recency query, the
     * parent id behind the card id and targets, the library link, the content-type extra, and the
     * extra accepted actions. getTarget(true) selects the TCP target used by the test card.
     */
    interface SectionParams {
        String getSectionType();

        List<String> getAppTypes();

        String getParentCardId();

        Uri getLibraryUri();

        String getContentType();

        String getTarget(boolean isTCP);

        Set<String> supportedActions();
    }

    /**
     * The only two sections create accepts. GAMES queries one app type and APPS queries two. The
     * parent card id feeds both the downloaded card id and the child targets.
     */
    private enum AppSectionParams implements SectionParams {
        GAMES("games", "GAME", "library-games", Uri.parse("amzn://apps/library/games"), "CONTENT_TYPE_GAMES", GAMES_SUPPORTED_ACTIONS),
        APPS("apps", Arrays.asList("REGULAR", "PERIODICAL"), "library-apps", Uri.parse("amzn://apps/appslibrary"), "CONTENT_TYPE_APPS", APPS_SUPPORTED_ACTIONS);

        private final String sectionType;
        private final List<String> appTypes;
        private final String parentCardId;
        private final Uri libraryUri;
        private final String contentType;
        private final Set<String> supportedActions;
        private final String target;
        private final String tcpTarget;

        /**
         * Single-app-type form, which wraps the type in a singleton list and delegates to the list
         * constructor.
         */
        AppSectionParams(final String sectionType,
                         final String appType,
                         final String parentCardId,
                         final Uri libraryUri,
                         final String contentType,
                         final Set<String> supportedActions) {
            this(sectionType, Collections.singletonList(appType), parentCardId, libraryUri, contentType, supportedActions);

        }

        AppSectionParams(final String sectionType,
                         final List<String> appTypes,
                         final String parentCardId,
                         final Uri libraryUri,
                         final String contentType,
                         final Set<String> supportedActions) {
            this.sectionType = sectionType;
            this.appTypes = appTypes;
            this.parentCardId = parentCardId;
            this.libraryUri = libraryUri;
            this.contentType = contentType;
            this.supportedActions = supportedActions;
            // Both targets are computed once at construction, so getTarget only chooses between
            // two cached strings.
            target = getSectionTarget(parentCardId, false);
            tcpTarget = getSectionTarget(parentCardId, true);
        }

        /**
         * Both branches build a child target under "LIBRARY" for the same parent id. They differ
         * only in the producer package passed to Targets.getChildTarget.
         */
        private static String getSectionTarget(final String parentCardId, final boolean isTCP) {
            return isTCP ? Targets.getChildTarget("LIBRARY", "com.amazon.testcardproducer", parentCardId) :
                    Targets.getChildTarget("LIBRARY", "com.amazon.venezia", parentCardId);
        }

        public String getSectionType() {
            return sectionType;
        }

        public List<String> getAppTypes() {
            return appTypes;
        }

        public String getTarget(final boolean isTCP) {
            return isTCP ? tcpTarget : target;
        }

        public String getParentCardId() {
            return parentCardId;
        }

        public Uri getLibraryUri() {
            return libraryUri;
        }

        public String getContentType() {
            return contentType;
        }

        public Set<String> supportedActions() {
            return supportedActions;
        }
    }
}
