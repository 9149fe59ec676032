/*
 * Builds and serves the card transformers behind the For You library tabs, keyed by target ids
 * such as "FOR_YOU_WATCH". Each of the four media targets has one online aggregate card, made of
 * child transformers tagged with filter types and backed by a placeholder card. Each also has one
 * or two standalone offline download cards, and "FOR_YOU_ALL" has a single online card. The public
 * getCardTransformers picks the online or offline list by network state, while the private
 * overload joins both lists. That joined list drives card ids, placeholder generation, resource
 * updates and the filter registration done once at construction.
 */
package com.amazon.firelauncher.target.data.repository.fyl

import android.content.Context

import com.amazon.firecard.view.foryoulibrary.FylFilters
import com.amazon.firecard.view.foryoulibrary.FylFilters.FilterType
import com.amazon.firelauncher.R
import com.amazon.firelauncher.network.NetworkState
import com.amazon.firelauncher.target.data.repository.entity.LauncherCloudCard
import com.amazon.firelauncher.target.data.repository.entity.SimpleLauncherCloudCard
import com.amazon.firelauncher.templatedatasources.AggregateCardTransformer
import com.amazon.firelauncher.templatedatasources.BaseCardTransformer
import com.amazon.firelauncher.templatedatasources.CardTransformer
import com.amazon.firelauncher.templatedatasources.CardTransformerConfig
import com.amazon.firelauncher.templatedatasources.PlaceholderCardTransformer

/**
 * Implements both interfaces over the same per-target lists; fylFilters defaults to
 * FylFilters.getInstance(), and the init block registers every aggregate card with it while the
 * object is being built.
 */
open class FylCardTransformerConfig(
    private val context: Context,
    private val fylFilters: FylFilters = FylFilters.getInstance()
) : CardTransformerConfig, ResourceUpdater {
    /**
     * These hold resource ids, not resolved strings; each is handed to a transformer together with
     * the context.
     */
    private val fylGameTitle = R.string.fyl_game_title
    private val fylReadTitle = R.string.fyl_read_title
    private val fylListenTitle = R.string.fyl_listen_title
    private val fylWatchTitle = R.string.fyl_watch_title
    private val downloadedVideoTitle = R.string.fyl_downloaded_video_title
    private val downloadedGameTitle = R.string.fyl_downloaded_game_title
    private val downloadedKindleTitle = R.string.fyl_downloaded_kindle_title
    private val downloadedAudibleTitle = R.string.fyl_downloaded_audible_title
    private val downloadedMusicTitle = R.string.fyl_downloaded_music_title

    /**
     * Titles used only by the standalone offline cards further down, never by the aggregates.
     */
    private val downloadedOfflineVideoTitle = R.string.fyl_downloaded_offline_video_title
    private val downloadedOfflineKindleTitle = R.string.fyl_downloaded_offline_kindle_title
    private val downloadedOfflineAudibleTitle = R.string.fyl_downloaded_offline_audible_title
    private val downloadedOfflineMusicTitle = R.string.fyl_downloaded_offline_music_title
    private val downloadedOfflineGamesTitle = R.string.fyl_downloaded_offline_game_title

    private val gamesInTheCloudTitle = R.string.fyl_games_in_the_cloud_title
    private val myPlaylistsTitle = R.string.fyl_my_playlists_title
    private val recentKindleTitle = R.string.fyl_recent_kindle_title
    private val recentAudibleTitle = R.string.fyl_recent_audible_title
    private val unreadKindleTitle = R.string.fyl_unread_kindle_title
    private val recentlyPlayedMusicTitle = R.string.fyl_recently_played_music_title
    private val silkMostUsed = R.string.fyl_all_silk_most_used
    private val primeVideoContinueWatchingTitle = R.string.fyl_prime_video_continue_watching_title
    private val watchYourAppsTitle = R.string.fyl_your_apps_title
    private val fromLunaTitle = R.string.fyl_from_luna_title

    /**
     * One empty-state message shared by all four placeholder transformers.
     */
    private val emptyMessage = R.string.fyl_empty_message
    /**
     * The aggregate's filter list is exactly the union of its children's filter types (CONTINUE,
     * DOWNLOADS), and init registers that list under the card id "YOUR_MOVIES_TV"; adding a child
     * with a new filter type needs the list updated to match.
     */
    private val watchFylCard =
        AggregateCardTransformer(
            "YOUR_MOVIES_TV",
            FYL_CARD_PRODUCER,
            listOf(
                BaseCardTransformer(
                    "CONTINUE_FOR_YOU_WATCH",
                    null,
                    141,
                    listOf(FilterType.CONTINUE)
                ),
                BaseCardTransformer(
                    "watchnext",
                    context,
                    primeVideoContinueWatchingTitle,
                    139,
                    listOf(FilterType.CONTINUE)
                ),
                BaseCardTransformer(
                    "RECENT_APPS_FOR_YOU_WATCH",
                    context,
                    watchYourAppsTitle,
                    null,
                    listOf(FilterType.CONTINUE)
                ),
                BaseCardTransformer(
                    "downloads",
                    context,
                    downloadedVideoTitle,
                    139,
                    listOf(FilterType.DOWNLOADS)
                )
            ),
            context,
            fylWatchTitle,
            PlaceholderCardTransformer(WATCH_FYL_PLACEHOLDER_CARD_ID, FYL_CARD_PRODUCER, context, emptyMessage),
            listOf(FilterType.CONTINUE, FilterType.DOWNLOADS),
            FilterType.CONTINUE
        )

    /**
     * There is no DOWNLOADS filter here, so the "library-games-downloaded" child is reached only
     * through CONTINUE; the registered filters are CONTINUE and PREVIOUSLY_INSTALLED.
     */
    private val gamesFylCard = AggregateCardTransformer(
        "YOUR_GAMES",
        FYL_CARD_PRODUCER,
        listOf(
            BaseCardTransformer(
                "library-games-downloaded",
                context,
                downloadedGameTitle,
                136,
                listOf(FilterType.CONTINUE)
            ),
            BaseCardTransformer(
                "CONTINUE_FOR_YOU_GAMES",
                context,
                fromLunaTitle,
                141,
                listOf(FilterType.CONTINUE)
            ),
            BaseCardTransformer(
                "library-games-game-3",
                context,
                gamesInTheCloudTitle,
                136,
                listOf(FilterType.PREVIOUSLY_INSTALLED)
            )
        ),
        context,
        fylGameTitle,
        PlaceholderCardTransformer(GAMES_FYL_PLACEHOLDER_CARD_ID, FYL_CARD_PRODUCER, context, emptyMessage),
        listOf(FilterType.CONTINUE, FilterType.PREVIOUSLY_INSTALLED),
        FilterType.CONTINUE
    )

    /**
     * It shares the child ids "library-audible-recent" and "library-audible-downloaded" with the
     * listen card below, but each aggregate builds its own child instances.
     */
    private val readFylCard = AggregateCardTransformer(
        "FROM_YOUR_LIBRARY_READ",
        FYL_CARD_PRODUCER,
        listOf(
            BaseCardTransformer(
                "KindleParentCard-Recent",
                context,
                recentKindleTitle,
                140,
                listOf(FilterType.CONTINUE)
            ),
            BaseCardTransformer(
                "library-audible-recent",
                context,
                recentAudibleTitle,
                137,
                listOf(FilterType.CONTINUE)
            ),
            BaseCardTransformer(
                "KindleParentCard-Downloaded",
                context,
                downloadedKindleTitle,
                140,
                listOf(FilterType.DOWNLOADS)
            ),
            BaseCardTransformer(
                "library-audible-downloaded",
                context,
                downloadedAudibleTitle,
                137,
                listOf(FilterType.DOWNLOADS)
            ),
            BaseCardTransformer(
                "RECENT_APPS_FOR_YOU_READ",
                null,
                null,
                listOf(FilterType.CONTINUE)
            ),
            BaseCardTransformer(
                "KindleParentCard-Unread",
                context,
                unreadKindleTitle,
                140,
                listOf(FilterType.UNREAD)
            )
        ),
        context,
        fylReadTitle,
        PlaceholderCardTransformer(READ_FYL_PLACEHOLDER_CARD_ID, FYL_CARD_PRODUCER, context, emptyMessage),
        listOf(FilterType.CONTINUE, FilterType.DOWNLOADS, FilterType.UNREAD),
        FilterType.CONTINUE
    )

    /**
     * The filters CONTINUE, DOWNLOADS and MY_PLAYLISTS match the children exactly, with CONTINUE
     * registered as the default.
     */
    private val listenFylCard = AggregateCardTransformer(
        "FROM_YOUR_LIBRARY_LISTEN",
        FYL_CARD_PRODUCER,
        listOf(
            BaseCardTransformer(
                "library-audible-recent",
                context,
                recentAudibleTitle,
                137,
                listOf(FilterType.CONTINUE)
            ),
            BaseCardTransformer(
                "library-music-recently-played",
                context,
                recentlyPlayedMusicTitle,
                138,
                listOf(FilterType.CONTINUE)
            ),
            BaseCardTransformer(
                "library-audible-downloaded",
                context,
                downloadedAudibleTitle,
                137,
                listOf(FilterType.DOWNLOADS)
            ),
            BaseCardTransformer(
                "library-music-recently-downloaded",
                context,
                downloadedMusicTitle,
                138,
                listOf(FilterType.DOWNLOADS)
            ),
            BaseCardTransformer(
                "RECENT_APPS_FOR_YOU_LISTEN",
                null,
                null,
                listOf(FilterType.CONTINUE)
            ),
            BaseCardTransformer(
                "library-music-my-playlist",
                context,
                myPlaylistsTitle,
                138,
                listOf(FilterType.MY_PLAYLISTS)
            )
        ),
        context,
        fylListenTitle,
        PlaceholderCardTransformer(LISTEN_FYL_PLACEHOLDER_CARD_ID, FYL_CARD_PRODUCER, context, emptyMessage),
        listOf(FilterType.CONTINUE, FilterType.DOWNLOADS, FilterType.MY_PLAYLISTS),
        FilterType.CONTINUE
    )

    /**
     * The only transformer for "FOR_YOU_ALL", and only while online, because the offline lookup
     * has no "FOR_YOU_ALL" branch.
     */
    private val silkMostUsedCard = BaseCardTransformer(
        "library-silk-most-visited",
        context,
        silkMostUsed,
        producerId = "com.amazon.cloud9.contentservice",
        rank = 9,
        connection = "Online"
    )
    /**
     * Offline cards reuse the child card ids of the aggregates, such as "downloads", but carry
     * their own producer ids and ranks.
     */
    private val offlinePrimeVideoDownloadedCard = BaseCardTransformer(
        "downloads",
        context,
        downloadedOfflineVideoTitle,
        producerId = "com.amazon.avod",
        rank = 998
    )
    private val offlineGamesDownloadedCard = BaseCardTransformer(
        "library-games-downloaded",
        context,
        downloadedOfflineGamesTitle,
        producerId = "com.amazon.firelauncher.fireappscardproducer",
        rank = 998
    )
    private val offlineKindleDownloadedCard = BaseCardTransformer(
        "KindleParentCard-Downloaded",
        context,
        downloadedOfflineKindleTitle,
        producerId = "com.amazon.kindle",
        rank = 996
    )
    /**
     * One instance sits in both the READ and LISTEN offline lists, so getAllCardTransformers holds
     * it twice.
     */
    private val offlineAudibleDownloadedCard = BaseCardTransformer(
        "library-audible-downloaded",
        context,
        downloadedOfflineAudibleTitle,
        producerId = "com.audible.application.kindle",
        rank = 997
    )
    private val offlineMusicDownloadedCard = BaseCardTransformer(
        "library-music-recently-downloaded",
        context,
        downloadedOfflineMusicTitle,
        producerId = "com.amazon.mp3",
        rank = 998
    )

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block must
     * stay below the card fields; placed above them, it would read them before they are set. Only
     * the four aggregates pass filterIsInstance, so the Silk card and the offline cards are never
     * registered.
     */
    init {
        // Registers the filter types of every aggregate card with the shared filters.
        getAllCardTransformers().filterIsInstance<AggregateCardTransformer>()
            .forEach { transformer ->
                fylFilters.registerCardId(
                    transformer.cardId(),
                    transformer.filterTypes,
                    transformer.defaultFilterType
                )
            }
    }

    /**
     * Network-aware lookup; a null network state counts as offline. For example, "FOR_YOU_READ"
     * gives [readFylCard] when connected and the Kindle and Audible offline cards otherwise.
     */
    override fun getCardTransformers(
        targetId: String,
        networkState: NetworkState?
    ): List<CardTransformer> {
        // The safe call yields null when there is no state, and comparing with true turns that
        // null into false.
        return if (networkState?.isConnected == true) {
            getOnlineCardTransformers(targetId)
        } else {
            getOfflineCardTransformers(targetId)
        }
    }

    /**
     * Flattens the joined lists of all five targets into one list: 11 entries, with
     * offlineAudibleDownloadedCard appearing twice.
     */
    private fun getAllCardTransformers(): List<CardTransformer> =
        listOf(
            "FOR_YOU_ALL",
            "FOR_YOU_WATCH",
            "FOR_YOU_GAMES",
            "FOR_YOU_READ",
            "FOR_YOU_LISTEN"
        ).map { target -> getCardTransformers(target) }
            .fold(mutableListOf()) { transformers, transformer -> transformers.addAll(transformer); transformers }

    /**
     * Ignores network state and checks both online and offline transformers. Each transformer
     * whose card id is absent from existedCloudCards is asked for a placeholder, and null results
     * are dropped. For "FOR_YOU_ALL" with no cards, only silkMostUsedCard is asked.
     */
    override fun generateMissingPlaceholderCards(
        targetId: String,
        existedCloudCards: List<LauncherCloudCard>
    ): List<SimpleLauncherCloudCard> {
        // Repeated ids among the existing cards are harmless because the list is used only for
        // membership tests.
        val existedCardIds = existedCloudCards.map { existedCard -> existedCard.cardId }
        return getCardTransformers(targetId)
            .filterNot { transformer -> existedCardIds.contains(transformer.cardId()) }
            .mapNotNull { missingTransformer -> missingTransformer.generatePlaceholderCard(targetId) }
    }

    /**
     * Returns online and offline ids together. For example, "FOR_YOU_WATCH" yields
     * ["YOUR_MOVIES_TV", "downloads"], and an unknown target yields an empty list.
     */
    override fun getAllTransformerCardIds(targetId: String): List<String> {
        return getCardTransformers(targetId).map { transformer -> transformer.cardId() }
    }

    /**
     * Returns true if any transformer that implements ResourceUpdater reports a change.
     * Transformers that do not implement it are skipped.
     */
    override fun updateResources(targetId: String, activityContext: Context): Boolean {
        var onResourcesChanged = false
        for (transformer in getCardTransformers(targetId)) {
            if (transformer is ResourceUpdater) {
                // Kotlin's Boolean or is an ordinary function whose operands are both evaluated,
                // so every transformer is still updated after an earlier one has returned true.
                onResourcesChanged = onResourcesChanged or transformer.updateResources(
                    targetId,
                    activityContext
                )
            }
        }
        return onResourcesChanged
    }

    /**
     * Differs from the public overload only by taking no network state. It places the online
     * transformers before the offline ones and returns an empty list for unknown targets.
     */
    private fun getCardTransformers(targetId: String): List<CardTransformer> {
        return getOnlineCardTransformers(targetId).plus(getOfflineCardTransformers(targetId))
    }

    /**
     * Target id to online transformers; any target not listed here, including unknown ones, gets
     * an empty list.
     */
    private fun getOnlineCardTransformers(targetId: String): List<CardTransformer> {
        return when (targetId) {
            "FOR_YOU_WATCH" -> listOf(watchFylCard)
            "FOR_YOU_GAMES" -> listOf(gamesFylCard)
            "FOR_YOU_READ" -> listOf(readFylCard)
            "FOR_YOU_LISTEN" -> listOf(listenFylCard)
            "FOR_YOU_ALL" -> listOf(silkMostUsedCard)
            else -> emptyList()
        }
    }

    /**
     * Target id to offline transformers; "FOR_YOU_ALL" falls to the empty branch, so that target
     * has no cards offline.
     */
    private fun getOfflineCardTransformers(targetId: String): List<CardTransformer> {
        return when (targetId) {
            "FOR_YOU_WATCH" -> listOf(offlinePrimeVideoDownloadedCard)
            "FOR_YOU_GAMES" -> listOf(offlineGamesDownloadedCard)
            "FOR_YOU_READ" -> listOf(
                offlineKindleDownloadedCard,
                offlineAudibleDownloadedCard
            )
            "FOR_YOU_LISTEN" -> listOf(
                offlineAudibleDownloadedCard,
                offlineMusicDownloadedCard
            )
            else -> emptyList()
        }
    }

    companion object {
        /**
         * Producer id shared by the four aggregates and their placeholder transformers.
         */
        const val FYL_CARD_PRODUCER = "com.amazon.firelauncher.fyl"

        const val GAMES_FYL_PLACEHOLDER_CARD_ID = "GAMES_FYL_PLACEHOLDER_CARD_ID"
        const val WATCH_FYL_PLACEHOLDER_CARD_ID = "WATCH_FYL_PLACEHOLDER_CARD_ID"
        const val READ_FYL_PLACEHOLDER_CARD_ID = "READ_FYL_PLACEHOLDER_CARD_ID"
        const val LISTEN_FYL_PLACEHOLDER_CARD_ID = "LISTEN_FYL_PLACEHOLDER_CARD_ID"

        /**
         * These ids must stay equal to the first argument of each aggregate above. "FOR_YOU_ALL"
         * and unknown targets map to "NO_CARD_ID" rather than null.
         */
        fun getFylCardIdForTarget(targetId: String): String {
            return when (targetId) {
                "FOR_YOU_WATCH" -> "YOUR_MOVIES_TV"
                "FOR_YOU_GAMES" -> "YOUR_GAMES"
                "FOR_YOU_READ" -> "FROM_YOUR_LIBRARY_READ"
                "FOR_YOU_LISTEN" -> "FROM_YOUR_LIBRARY_LISTEN"
                else -> "NO_CARD_ID"
            }
        }

        /**
         * Mirrors the placeholder ids passed to each aggregate. It returns null for "FOR_YOU_ALL"
         * and for unknown targets, which have no placeholder.
         */
        fun getPlaceholderCardId(targetId: String): String? {
            return when (targetId) {
                "FOR_YOU_WATCH" -> WATCH_FYL_PLACEHOLDER_CARD_ID
                "FOR_YOU_GAMES" -> GAMES_FYL_PLACEHOLDER_CARD_ID
                "FOR_YOU_READ" -> READ_FYL_PLACEHOLDER_CARD_ID
                "FOR_YOU_LISTEN" -> LISTEN_FYL_PLACEHOLDER_CARD_ID
                else -> null
            }
        }
    }
}
