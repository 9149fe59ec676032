/*
 * Builds TabContentViewModel instances for one tab target through the ViewModelProvider.Factory
 * contract. The use cases, filter provider sets and data processors live in the companion object,
 * so they are built once, on the first use of the class, and shared by every ViewModel any factory
 * instance creates. Only the TabTargetInfo and the filter selection state looked up by its
 * tabContentTargetId differ between factories. The filter provider sets come from a private helper
 * that pairs restriction strings with content types and adds general-purpose providers.
 */
package com.amazon.firelauncher.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.amazon.firelauncher.LauncherState
import com.amazon.firelauncher.content.TabTargetInfo
import com.amazon.firelauncher.domain.CorPfmRestrictionFlowWrapper
import com.amazon.firelauncher.domain.FilterOrderComparator
import com.amazon.firelauncher.domain.GenerateFiltersUseCase
import com.amazon.firelauncher.domain.GetContextUseCase
import com.amazon.firelauncher.domain.GetMapAccessTokenUseCase
import com.amazon.firelauncher.domain.GetTargetUseCase
import com.amazon.firelauncher.domain.RefreshTargetUseCase
import com.amazon.firelauncher.domain.SearchCardUseCase
import com.amazon.firelauncher.domain.UpdateTargetUseCase
import com.amazon.firelauncher.domain.filter.AlexaUsabilityFilterProvider
import com.amazon.firelauncher.domain.filter.ConnectionFilterProvider
import com.amazon.firelauncher.domain.filter.ContentTypeRestrictionFilterProvider
import com.amazon.firelauncher.domain.filter.CorPfmRestrictionFilterProvider
import com.amazon.firelauncher.domain.filter.DemoModeFilterProvider
import com.amazon.firelauncher.domain.filter.FilterProvider
import com.amazon.firelauncher.domain.filter.FilteringStrategy
import com.amazon.firelauncher.domain.filter.ParentalControlFilterProvider
import com.amazon.firelauncher.domain.filter.ProducerRestrictionFilterProvider
import com.amazon.firelauncher.domain.filter.RecommendationFilterProvider
import com.amazon.firelauncher.domain.filter.RegistrationFilterProvider
import com.amazon.firelauncher.domain.filter.TestCardFilterProvider
import com.amazon.firelauncher.domain.targetdataprocessor.TabFilterCategoryProcessor
import com.amazon.firelauncher.restrictions.CorPfmRestrictionManager

/**
 * A factory class for creating instances of [TabContentViewModel].
 */
class TabViewModelFactory(private val targetInfo: TabTargetInfo) :
    ViewModelProvider.Factory {
    /**
     * ViewModelProvider calls this with the requested class; the result is handed back to the
     * caller as T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom passes when modelClass is TabContentViewModel or one of its supertypes,
        // so a request for TabContentViewModel::class.java or for plain ViewModel::class.java
        // builds the same object.
        if (modelClass.isAssignableFrom(TabContentViewModel::class.java)) {
            // The cast cannot fail at runtime here, because the check above guarantees
            // TabContentViewModel is a T; the annotation only silences the compiler warning for
            // the generic cast.
            @Suppress("UNCHECKED_CAST")
            return TabContentViewModel(
                getContextUseCase = getContextUseCase,
                getTabTargetUseCase = getTargetUseCase,
                refreshTargetUseCase = refreshTargetUseCase,
                searchCardUseCase = searchCardUseCase,
                tabTargetInfo = targetInfo,
                tabFilterProviders = tabFilterProviders,
                featureRotatorFilterProviders = featureRotatorFilterProvider,
                targetDataProcessors = targetDataProcessors,
                tabFilterSelectionState = TabFilterSelectionStateRegistry.getInstance()
                    .getOrCreateTabFilterSelectionState(targetInfo.tabContentTargetId)
            ) as T
        }
        // Any unrelated ViewModel class reaches this line, and the message names
        // TabContentViewModel whatever class was requested.
        throw IllegalArgumentException("Cannot create TabContentViewModel class")
    }

    /**
     * These initializers run in declaration order when the class is first loaded, so the
     * LauncherState getters are called then and not on each create call.
     */
    companion object {
        /**
         * Feeds the default target repository into GetTargetUseCase together with filter
         * generation, the CorPfm restriction flow and a FilterOrderComparator.
         */
        val getTargetUseCase = GetTargetUseCase(
            targetRepo = LauncherState.getDefaultTargetRepository(),
            generateFiltersUseCase = GenerateFiltersUseCase(),
            corPfmRestrictionObserver = CorPfmRestrictionFlowWrapper.getInstance(),
            filterOrderComparator = FilterOrderComparator()
        )
        /**
         * This must stay declared above searchCardUseCase and refreshTargetUseCase, because both
         * read it during initialization and a later declaration would hand them an uninitialized
         * value.
         */
        val getMapAccessTokenUseCase = GetMapAccessTokenUseCase(LauncherState.getMapAccess())
        /**
         * Search cards use their own repository but share the same token use case as
         * refreshTargetUseCase.
         */
        val searchCardUseCase = SearchCardUseCase(
            repo = LauncherState.getDefaultSearchCardRepository(),
            getMapAccessTokenUseCase = getMapAccessTokenUseCase
        )
        val updateTargetUseCase = UpdateTargetUseCase(
            repo = LauncherState.getDefaultTargetRepository()
        )
        /**
         * The context use case is built on the default context repository; create passes it to
         * every ViewModel as getContextUseCase.
         */
        val getContextUseCase = GetContextUseCase(
            repo = LauncherState.getDefaultContextRepository()
        )

        val refreshTargetUseCase = RefreshTargetUseCase(
            repo = LauncherState.getDefaultTargetRepository(),
            getMapAccessTokenUseCase = getMapAccessTokenUseCase,
        )

        /**
         * Each call of the helper builds a fresh list and fresh provider objects, so this set and
         * the one below hold equal contents but distinct instances that are not shared.
         */
        val tabFilterProviders = getForYouChannelFilterProviders()
        /**
         * This second set is handed to the ViewModel as featureRotatorFilterProviders, separate
         * from the tab filter set.
         */
        val featureRotatorFilterProvider = getForYouChannelFilterProviders()
        /**
         * Only one processor is registered, and like the fields above it is shared by every
         * ViewModel this factory class creates.
         */
        val targetDataProcessors = setOf(
            TabFilterCategoryProcessor()
        )

        /**
         * Gets the filter providers for the for you channel
         */
        private fun getForYouChannelFilterProviders(): Set<FilterProvider> {
            // Each entry ties one restriction string, either a package name or an uppercase key,
            // to one content type. The onlyRecommendation flag is passed to
            // ContentTypeRestrictionFilterProvider unchanged. Most content types appear twice,
            // once with false and once with true; for example, CONTENT_TYPE_MUSIC has one entry of
            // each. A single restriction can cover several types: BOOKS_BLOCKED appears for both
            // CONTENT_TYPE_BOOKS and CONTENT_TYPE_DOCS. There are twenty entries in all.
            val packagesToBlock = listOf(
                FilteringStrategy(
                    restriction = "AUDIO_BOOK_BLOCKED",
                    contentType = "CONTENT_TYPE_AUDIOBOOK",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "AUDIO_BOOK_STORE_BLOCKED",
                    contentType = "CONTENT_TYPE_AUDIOBOOK",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "BOOKS_BLOCKED",
                    contentType = "CONTENT_TYPE_BOOKS",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "BOOK_STORE_BLOCKED",
                    contentType = "CONTENT_TYPE_BOOKS",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "com.amazon.venezia",
                    contentType = "CONTENT_TYPE_GAMES",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "APP_STORE_BLOCKED",
                    contentType = "CONTENT_TYPE_GAMES",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "com.amazon.venezia",
                    contentType = "CONTENT_TYPE_GAMES_APPS",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "APP_STORE_BLOCKED",
                    contentType = "CONTENT_TYPE_GAMES_APPS",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "com.amazon.venezia",
                    contentType = "CONTENT_TYPE_APPS",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "APP_STORE_BLOCKED",
                    contentType = "CONTENT_TYPE_APPS",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "com.amazon.mp3",
                    contentType = "CONTENT_TYPE_MUSIC",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "MUSIC_STORE_BLOCKED",
                    contentType = "CONTENT_TYPE_MUSIC",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "NEWSSTAND_BLOCKED",
                    contentType = "CONTENT_TYPE_NEWSSTAND",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "NEWSSTAND_STORE_BLOCKED",
                    contentType = "CONTENT_TYPE_NEWSSTAND",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "com.amazon.avod",
                    contentType = "CONTENT_TYPE_VIDEO",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "VIDEO_STORE_BLOCKED",
                    contentType = "CONTENT_TYPE_VIDEO",
                    onlyRecommendation = true
                ),
                FilteringStrategy(
                    restriction = "com.amazon.photos",
                    contentType = "CONTENT_TYPE_PHOTOS",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "com.amazon.windowshop",
                    contentType = "CONTENT_TYPE_SHOP",
                    onlyRecommendation = false
                ),
                FilteringStrategy(
                    restriction = "BOOKS_BLOCKED",
                    contentType = "CONTENT_TYPE_DOCS",
                    onlyRecommendation = false,
                ),
                FilteringStrategy(
                    restriction = "BROWSER_BLOCKED",
                    contentType = "CONTENT_TYPE_WEB",
                    onlyRecommendation = false
                )
            )

            // Kotlin's setOf keeps insertion order, so code that iterates this set sees the ten
            // providers in the order listed. The ProducerRestrictionFilterProvider receives the
            // same package and CONTENT_TYPE_PHOTOS pair that also appears in packagesToBlock.
            return setOf(
                ConnectionFilterProvider(),
                RegistrationFilterProvider(),
                ParentalControlFilterProvider(),
                ContentTypeRestrictionFilterProvider(packagesToBlock),
                CorPfmRestrictionFilterProvider(CorPfmRestrictionManager.INSTANCE),
                ProducerRestrictionFilterProvider(
                    "com.amazon.photos",
                    "CONTENT_TYPE_PHOTOS"
                ),
                DemoModeFilterProvider(),
                AlexaUsabilityFilterProvider(),
                RecommendationFilterProvider(),
                TestCardFilterProvider()
            )
        }
    }
}
