/*
 * Supplies launcher targets for a Room db card refresh by reading them from a test card producer
 * content provider. refreshObjects checks the build and debug-setting gates, then queryTargets
 * sends the requested target ids to the provider, turns each cursor row into a CloudCard and
 * groups the cards into one Target per target id. Each Target gets a caching policy built from the
 * consumer context and a TTL kept in companion state, which overrideTTL changes for every later
 * build. For FOR_YOU_WATCH only, filter categories and filter category rules are parsed from
 * strings held in two shared-preference files.
 */
package com.amazon.firelauncher.target.data.network

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.amazon.firecard.consumerapi.model.v2.CachingPolicy
import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firecard.consumerapi.model.v2.FilterCategory
import com.amazon.firecard.consumerapi.model.v2.FilterCategoryRule
import com.amazon.firecard.consumerapi.model.v2.IncompatibleFilterCategoryRule
import com.amazon.firecard.consumerapi.model.v2.Target
import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firecard.utility.Compression
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.InvalidationContextAttributes
import com.amazon.firelauncher.LauncherPreferenceManager
import com.amazon.firelauncher.consumercontextv2.AccountContext
import com.amazon.firelauncher.consumercontextv2.AdsContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.consumercontextv2.ConsumerContextUtils
import com.amazon.firelauncher.consumercontextv2.DeviceContext
import com.amazon.firelauncher.consumercontextv2.LocaleContext
import com.amazon.firelauncher.consumercontextv2.ParentalControlContext
import com.amazon.firelauncher.consumercontextv2.RecencyContext
import com.amazon.firelauncher.consumercontextv2.SettingsContext
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings
import com.amazon.firelauncher.target.data.repository.entity.RefreshObject
import java.io.StringReader
import java.util.Objects
import java.util.Properties

/**
 * Test card producer data source for Room db card refresh
 * Used for testing search filters
 */
class TcpTargetSource(
    val context: Context,
) : RemoteTargetSource {
    /**
     * Resolver for the one provider query in queryTargets, taken once from the constructor
     * context.
     */
    val contentResolver: ContentResolver = context.contentResolver

    /**
     * Each entry in this store is keyed by the raw string of a parent category, and its value must
     * be a string set of raw child-category strings, because getFilterCategoriesFromPref casts it
     * to Set<String>.
     */
    val filterCategoriesPreferences: LauncherPreferenceManager.LauncherSharedPreferences =
        LauncherPreferenceManager.LauncherSharedPreferences(context, "search_pill_filters")
    /**
     * getFilterCategoryRulesFromPref reads only the filterCategoryRuleSet string set from this
     * store, and only after checking that the store is not empty.
     */
    val filterCategoryRulesPreferences: LauncherPreferenceManager.LauncherSharedPreferences =
        LauncherPreferenceManager.LauncherSharedPreferences(context, "search_pill_filter_rules")

    /**
     * Returns one Target per target id that has cards, or one empty placeholder Target per
     * requested id if the provider returns nothing.
     */
    private fun queryTargets(
        consumerContext: ConsumerContext,
        refreshObjects: List<RefreshObject>,
    ): List<Target> {
        if (FireLog.isLoggable(TAG, Log.DEBUG))
            FireLog.d(TAG, "Sending query for targets to TCP! $refreshObjects")

        // Refresh objects that are not targets are dropped here, so they never reach the provider.
        val targetObjects = refreshObjects.filterIsInstance<RefreshObject.Target>()
        val targetIds = targetObjects.map { it.targetId }
        // The selection argument carries the command name and the selection args carry the target
        // ids, so with targets A and B the provider receives the array [A, B].
        val cursor =
            contentResolver.query(
                TCP_PROVIDER_URI,
                null,
                "REFRESH_CARDS_FOR_TARGETS",
                targetIds.toTypedArray(),
                null,
            )

        // Cursor rows can't give a target id here, so each requested id gets a Target with no
        // cards, no filters and the usual caching policy. The cursor is closed before returning
        // because the use block below is skipped.
        if (cursor == null || cursor.count == 0) {
            if (FireLog.isLoggable(TAG, Log.ERROR))
                FireLog.e(TAG, "Received null or empty cursor")
            cursor?.close()
            return targetIds.map {
                Target.builder()
                    .targetId(it)
                    .cards(listOf())
                    .displayProperties(TEST_DISPLAY_PROPERTIES)
                    .filterCategories(listOf())
                    .filterCategoryRules(listOf())
                    .cachingPolicy(
                        CachingPolicy.builder()
                            .invalidationContexts(getInvalidationContextMap(consumerContext))
                            .ttl(testTargetTtl)
                            .build()
                    )
                    .build()
            }
        }

        if (FireLog.isLoggable(TAG, Log.DEBUG))
            FireLog.d(TAG, "received ${cursor.count} cards from TCP")

        // use closes the cursor even if converting a row throws.
        val cloudCards =
            cursor.use {
                buildList {
                    while (cursor.moveToNext()) {
                        convertCursorToCloudCards(cursor).let { add(it) }
                    }
                }
            }

        // Targets are keyed by each card's own target column, not by the request. Rows for A, A
        // and B give two Targets: A with two cards and B with one. A requested id with no rows is
        // absent from the result.
        return cloudCards.groupBy { it.target() }.map {(
            targetId,
            cloudCards,
        ) ->
            Target.builder()
                .targetId(targetId)
                .cards(cloudCards)
                .displayProperties(TEST_DISPLAY_PROPERTIES)
                .cachingPolicy(
                    CachingPolicy.builder()
                        .invalidationContexts(getInvalidationContextMap(consumerContext))
                        .ttl(testTargetTtl)
                        .build()
                )
                .filterCategories(getFilterCategoriesFromPref(targetId))
                .filterCategoryRules((getFilterCategoryRulesFromPref(targetId)))
                .build()
        }
    }

    /**
     * searchType and SISIdAttr are not read. The query runs only if the APK is internal or
     * debuggable and the Room db TCP cards debug setting is on.
     */
    override suspend fun refreshObjects(
        consumerContext: ConsumerContext,
        refreshObjects: List<RefreshObject>,
        searchType: String?,
        SISIdAttr: MapAccess.FutureAttribute<String>?,
    ): RefreshResult {
        // Because && binds tighter than ||, this fails when the APK is neither internal nor
        // debuggable, or when the TCP cards setting is off, whatever the build.
        if (!RuntimeUtils.isInternalApk() && !RuntimeUtils.isDebuggable() || !BuildTypeBasedDebugSettings.getInstance().enableRoomDbTcpCards())
            return RefreshResult.Failure("disabled")
        // The second list passed to Succeed is always empty.
        return RefreshResult.Succeed(
            queryTargets(consumerContext, refreshObjects),
            listOf(),
        )
    }

    /**
     * Builds the category tree for the FOR_YOU_WATCH target only. Every other target gets an empty
     * list.
     */
    private fun getFilterCategoriesFromPref(targetId: String): List<FilterCategory> {
        val filterCategories = ArrayList<FilterCategory>()
        if ("FOR_YOU_WATCH" != targetId) {
            if (FireLog.isLoggable(TAG, Log.DEBUG))
                FireLog.d(TAG, "Skipping search filter for target: $targetId")
            return filterCategories
        }

        val prefs = filterCategoriesPreferences.all
        if (prefs.isNullOrEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG))
                FireLog.d(TAG, "Filter categories are not available from shared preference.")
            return filterCategories
        }

        for ((key, value) in prefs) {
            // The value is cast without a check, so a stored value that isn't a string set throws
            // ClassCastException. Child strings that don't parse are skipped.
            var filterTypes : MutableList<FilterCategory>  = value.let {
                val stringSet = it as Set<String>
                stringSet.mapNotNull { elem -> parseToFilterCategory(elem, emptyList()) }
            }.toMutableList()

            // The key becomes the parent category, holding the parsed children as its items. If
            // the key doesn't parse, the whole entry is dropped, children included.
            parseToFilterCategory(key, filterTypes)?.let {
                filterCategories.add(it)
            }
        }

        // The sort is stable, so categories outside the three known ids keep their preference
        // iteration order after the known ones.
        filterCategories.sortWith(FilterCategoryComparator())

        return filterCategories
    }

    /**
     * Like the category reader, this gives rules only to FOR_YOU_WATCH. The empty check covers the
     * whole preference file, not the key read below.
     */
    private fun getFilterCategoryRulesFromPref(targetId: String): List<FilterCategoryRule> {
        if ("FOR_YOU_WATCH" != targetId) {
            if (FireLog.isLoggable(TAG, Log.DEBUG))
                FireLog.d(TAG, "Skipping search filter rules for target: $targetId")
            return emptyList()
        }

        val prefs = filterCategoryRulesPreferences.all
        if (prefs.isNullOrEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG))
                FireLog.d(TAG, "Filter category rules are not available from shared preference.")
            return emptyList()
        }

        val filterCategoryRuleSet = filterCategoryRulesPreferences
            .getStringSet("filterCategoryRuleSet", null)

        val filterCategoryRules = ArrayList<FilterCategoryRule>()
        // This assumes that a non-empty rules file holds filterCategoryRuleSet. If the file holds
        // only other keys, the !! throws NullPointerException. Rules that don't parse are skipped.
        for (eachRule in filterCategoryRuleSet!!) {
           parseToFilterCategoryRule(eachRule)?.let {
               filterCategoryRules.add(it)
           }
        }
        return filterCategoryRules
    }

    /**
     * A string yields a category only if it splits into exactly three elements: id, display text
     * and filter type, in that order. The children passed in become its items.
     */
    private fun parseToFilterCategory(rawString: String, filterTypes: List<FilterCategory>) : FilterCategory? {
        val elements = rawString.split(*charArrayOf())
        if (elements.size != 3) return null

        return FilterCategory.builder()
            .id(elements[0])
            .displayText(elements[1])
            .filterType(elements[2])
            .items(filterTypes)
            .build()
    }

    /**
     * Only strings whose first element names IncompatibleFilterCategoryRule give a rule, and they
     * need exactly four elements. Any other type yields null.
     */
    private fun parseToFilterCategoryRule(rawString: String) : FilterCategoryRule? {
        val elements = rawString.split(*charArrayOf())
        if (elements.size < 3) return null

        val filterCategoryRule = if (elements[0].contains("IncompatibleFilterCategoryRule")) {
            if (elements.size != 4) return null

            // The second and fourth elements are comma-separated id lists with each id trimmed.
            // The third must be an integer apply order, or toInt throws NumberFormatException.
            IncompatibleFilterCategoryRule.builder()
                .filterIds(elements[1].split(",").map { it.trim() })
                .applyOrder(elements[2].toInt())
                .incompatibleFilterCategoryIds(elements[3].split(",").map { it.trim()})
                .build()
        } else {
           null
        }
        return filterCategoryRule
    }

    /**
     * Reads one cursor row into a CloudCard. The cursor must already sit on a row, and
     * getColumnIndex returns -1 for a missing column, which makes the matching getter fail.
     */
    private fun convertCursorToCloudCards(cursor: Cursor): CloudCard {
        val cardId = cursor.getString(cursor.getColumnIndex("card_id"))
        val producerId = cursor.getString(cursor.getColumnIndex("producer_id"))
        val target = cursor.getString(cursor.getColumnIndex("target"))
        val rank = cursor.getLong(cursor.getColumnIndex("rank"))
        val cardType = cursor.getString(cursor.getColumnIndex("card_type"))
        // The presentation_data blob is stored compressed and is decompressed before it goes on
        // the card.
        val presentationData =
            Compression.decompress(cursor.getBlob(cursor.getColumnIndex("presentation_data")))
        val extra = cursor.getString(cursor.getColumnIndex("extra"))

        // The extra column holds a map's toString() form, e.g. "{a=1, b=2}"
        val extras =
            if (extra == null) {
                emptyMap()
            } else {
                Properties()
                    .apply {
                        // Removing the braces and turning each ", " separator into a newline puts
                        // one key=value pair on each line, which Properties.load parses. The
                        // entries are then cast back to strings.
                        load(
                            StringReader(extra.substring(1, extra.length - 1).replace(", ", "\n")),
                        )
                    }
                    .entries
                    .associate { it.key as String to it.value as String }
            }

        return CloudCard.builder()
            .cardId(cardId)
            .producerId(producerId)
            .target(target)
            .rank(rank)
            .cardType(cardType)
            .presentationData(presentationData)
            .extras(extras)
            .build()
    }

    /**
     * The TTL and the invalidation-context helpers live here and are shared by all instances.
     */
    companion object {
        private val TAG: String = FireLog.getTag(TcpTargetSource::class.java)
        private val TCP_PROVIDER_URI: Uri =
            Uri.Builder().scheme("content")
                .authority("com.amazon.testcardproducer.refreshcardsprovider")
                .build()
        /**
         * Every Target this class builds gets this empty display-property map.
         */
        private val TEST_DISPLAY_PROPERTIES: Map<String, Objects> = emptyMap()
        /**
         * Read each time a CachingPolicy is built, so a change made through overrideTTL applies to
         * all later refreshes.
         */
        private var testTargetTtl: Long = 999999999999

        /**
         * The application context is passed to SingletonHolder, not the caller's context.
         */
        fun getInstance(context: Context) = SingletonHolder(::TcpTargetSource).getInstance(context.applicationContext)

        fun overrideTTL(newTtlInterval:Long) {
           testTargetTtl = newTtlInterval
        }

        /**
         * Merges the per-context maps in this order. When two maps share a key, the later one
         * wins. Both queryTargets paths use it, so placeholder and real Targets carry the same
         * invalidation keys.
         */
        private fun getInvalidationContextMap(consumerContext: ConsumerContext) = mapOf<String, String>() +
                getInvalidationContextForDeviceContext(consumerContext.deviceContext) +
                getInvalidationContextForAccountContext(consumerContext.accountContext) +
                getInvalidationContextForAdsContext(consumerContext.adsContext) +
                getInvalidationContextForParentalControlContext(consumerContext.parentalControlContext) +
                getInvalidationContextForLocaleContext(consumerContext.localeContext) +
                getInvalidationContextForSettingsContext(consumerContext.settingsContext) +
                getInvalidationContextForRecencyContext(consumerContext.recencyContext)

        private fun getInvalidationContextForAccountContext(accountContext: AccountContext): Map<String, String> {
            // An account that is not registered adds no keys, so the merged map then has no
            // account entries.
            if (accountContext !is AccountContext.Registered)
                return mapOf()
            return mapOf(
                "ACCOUNT_ID" to accountContext.accountId,
                "" to accountContext.countryOfResidence,
                "" to accountContext.preferredMarketplaceId,
            )
        }

        /**
         * The blocked content types list goes in as a hash from getHashCodeFromList, not as the
         * list itself. Booleans are stored as "true" or "false".
         */
        private fun getInvalidationContextForParentalControlContext(parentalControlContext: ParentalControlContext) = mapOf(
            "IS_PC_ENABLED" to parentalControlContext.isEnabled.toString(),
            "IS_MATURE_CONTENT_BLOCKED" to parentalControlContext.isMatureContentBlocked.toString(),
            "BLOCKED_CONTENT_TYPES" to InvalidationContextAttributes.getHashCodeFromList(parentalControlContext.blockedContentTypes)
        )

        private fun getInvalidationContextForDeviceContext(deviceContext: DeviceContext) = mapOf(
            "BUILD_ID" to deviceContext.buildId,
            "CLIENT_ID" to deviceContext.clientId,
            "CLIENT_VERSION" to deviceContext.clientVersion,
            "USER_AGENT" to deviceContext.userAgent,
            "IS_KET_DEVICE" to deviceContext.isKetEnabled.toString(),
            "DEVICE_DESCRIPTOR_ID" to deviceContext.deviceDescriptorId,
            "LAST_DEVICE_SYNC_TIME" to deviceContext.lastDeviceSyncTime.toString(),
        )

        /**
         * A null SIS id is stored as the literal text "null", so the map value is never null.
         */
        private fun getInvalidationContextForAdsContext(adsContext: AdsContext) = mapOf(
            "ADVERTISING_ID" to adsContext.advertisingId,
            "IS_OPT_OUT" to adsContext.optOut.toString(),
            "IS_DTCP_ENABLED" to adsContext.isDtcpEnabled.toString(),
            "" to (adsContext.sisId ?: "null")
        )

        private fun getInvalidationContextForLocaleContext(localeContext: LocaleContext) = mapOf(
            "LOCALE" to ConsumerContextUtils.convertLocaleString(localeContext.locale)
        )

        private fun getInvalidationContextForSettingsContext(settingsContext: SettingsContext) = mapOf(
            "IS_RECOMMENDATION_ENABLED" to settingsContext.isRecommendationEnabled.toString(),
        )

        /**
         * Like the blocked types, the recency list is reduced to a hash from getHashCodeFromList.
         */
        private fun getInvalidationContextForRecencyContext(recencyContext: RecencyContext) = mapOf(
            "RECENCY_LIST" to InvalidationContextAttributes.getHashCodeFromList(recencyContext.recency)
        )
    }

    // Orders filter categories as content type, genre, cost, then everything else
    private class FilterCategoryComparator : Comparator<FilterCategory> {

        /**
         * Both orders are between 0 and Int.MAX_VALUE, so the subtraction can't overflow. For
         * example, contentType against genre gives 0 - 1 = -1, and two unknown ids give 0.
         */
        override fun compare(category1: FilterCategory, category2: FilterCategory): Int {
            return getFilterOrder(category1.id()) - getFilterOrder(category2.id())
        }

        fun getFilterOrder(filterId: String): Int = when (filterId) {
            "contentType" -> 0
            "genre" -> 1
            "cost" -> 2
            else -> Int.MAX_VALUE
        }
    }

}
