/*
 * Serves search cards from a local content provider instead of a network service. searchCards
 * hands the query and filters to queryTestSearchCards, which passes them as selection arguments to
 * the provider URI and turns each returned row into a CloudCard through convertCursorToCloudCards.
 * The cards are then wrapped in a success result whose caching policy has an empty
 * invalidation-context map and the companion's TTL. Instances are shared through getInstance, and
 * overrideTTL changes the TTL for all later searches.
 */
package com.amazon.firelauncher.target.data.network

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log
import com.amazon.firecard.consumerapi.model.v2.CachingPolicy
import com.amazon.firecard.consumerapi.model.v2.CloudCard
import com.amazon.firecard.deviceclient.SingletonHolder
import com.amazon.firecard.utility.Compression
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.account.MapAccess
import com.amazon.firelauncher.consumercontextv2.ConsumerContext
import com.amazon.firelauncher.ui.FilterInfo
import java.io.StringReader
import java.util.Properties

/**
 * Test Search Card Source Implementation
 */
class TcpSearchCardSource(
    val context: Context,
) :
    RemoteSearchCardSource {
    /**
     * Taken once from the constructor context in the init block and used for every provider query.
     */
    val contentResolver: ContentResolver
    /**
     * Never returns Failure: a null or empty cursor yields a success with an empty card list. The
     * target, consumer context, token and source arguments are ignored.
     */
    override suspend fun searchCards(
        query: String,
        target: String,
        consumerContext: ConsumerContext,
        filters: Set<FilterInfo>,
        authToken: MapAccess.FutureAttribute<String>?,
        source: String?
    ): SearchCardResult {
        val cloudCards = queryTestSearchCards(query, filters)
        // testTargetTtl is read on every call, so a value set through overrideTTL applies to every
        // later search.
        val cachingPolicy = CachingPolicy.builder()
            .invalidationContexts(TEST_INVALIDATION_CONTEXTS)
            .ttl(testTargetTtl)
            .build()
        return SearchCardResult.Succeed(cloudCards, cachingPolicy)
    }

    private fun queryTestSearchCards(query: String, filters: Set<FilterInfo>): List<CloudCard> {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Sending query for search to TCP! $filters")
        }
        // Sorting by filter id and then category id makes the arguments independent of the set's
        // iteration order. For example, query "q" with filters (category B, id 2) and (category A,
        // id 1) becomes ["q", "A,1", "B,2"].
        val sortedFilterList = filters
            .sortedWith(compareBy(
                { it.filterId },{ it.filterCategoryId }
            ))
        val filtersString = mutableListOf<String>(query)
        for (filter in sortedFilterList) {
            filtersString.add(filter.filterCategoryId + "," + filter.filterId)
        }

        // The literal TCP_SEARCH_CARDS fills the selection slot, and the query plus the filter
        // pairs fill the selection arguments. No projection or sort order is requested.
        val cursor = contentResolver.query(
            TCP_PROVIDER_URI,
            null,
            "TCP_SEARCH_CARDS",
            filtersString.toTypedArray(),
            null)


        // Make cursor null check here
        if(cursor == null || cursor.count == 0) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Received null or empty cursor")
            }
            // An empty but non-null cursor still has to be closed before returning.
            cursor?.close()
            return listOf()
        }
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "received ${cursor.count} cards from TCP")
        }
        val cloudCardList : MutableList<CloudCard> = ArrayList()
        // The finally block closes the cursor even when converting a row throws, but that
        // exception still reaches the caller.
        try {
            while (cursor.moveToNext()) {
                cloudCardList.add(convertCursorToCloudCards(cursor))
            }
        } finally {
            cursor.close()
        }
        return cloudCardList
    }

    /**
     * Reads the current row only, looking up every column by name. The presentation_data blob is
     * decompressed into the card's presentation JSON.
     */
    private fun convertCursorToCloudCards(cursor: Cursor) : CloudCard {
        val presentationDataFromDB =
            cursor.getBlob(cursor.getColumnIndex("presentation_data"))
        val decompressedJson = Compression.decompress(presentationDataFromDB)
        val extraStr : String? =
            cursor.getString(cursor.getColumnIndex("extra"))
        var extras = emptyMap<String, String>()
        if (extraStr != null) {
            // strip the enclosing brackets and put each 'key=value' pair on its own line
            val indexStart = 1
            // Drops exactly one character from each end. For example, "{a=1, b=2}" becomes
            // "a=1\nb=2", which loads as the map a→1, b→2.
            val indexEnd = extraStr.length - 1
            val strippedString = extraStr.substring(indexStart, indexEnd)
            val props = Properties()
            props.load(StringReader(strippedString.replace(", ", "\n")))

            // parse the lines as properties into key-value pairs
            extras = props.entries
                .map { (it.key as String) to (it.value as String) }
                .toMap()
        }
        val cloudCard = CloudCard.builder()
            .cardId(cursor
                .getString(cursor.getColumnIndex("card_id")))
            .producerId(cursor
                .getString(cursor.getColumnIndex("producer_id")))
            .target(cursor
                .getString(cursor.getColumnIndex("target")))
            .rank(cursor
                .getLong(cursor.getColumnIndex("rank")))
            .cardType(cursor
                .getString(cursor.getColumnIndex("card_type")))
            .presentationData(decompressedJson)
            .extras(extras)
            .build()
        return cloudCard
    }

    companion object {
        private val TAG: String = FireLog.getTag(TcpSearchCardSource::class.java)
        private val TCP_PROVIDER_URI = Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.amazon.testcardproducer.searchcardsprovider")
            .build()
        /**
         * Represents an empty map
         */
            private val TEST_INVALIDATION_CONTEXTS: Map<String, String> = emptyMap()
        /**
         * Shared by all instances and replaced by overrideTTL. The default of 10000 is passed
         * unchanged as the caching policy's ttl.
         */
        private var testTargetTtl: Long = 10000

        /**
         * getInstance always supplies the application context to this holder.
         */
        private val searchCardSource = SingletonHolder { newContext: Context ->
            TcpSearchCardSource(
                newContext
            )
        }

        /**
         * Create an instance of this class. Same instance will be used for every time this method is called.
         * @param context : application context
         * @return the same instance for every call to the function
         */
        fun getInstance(
            context: Context
        ): TcpSearchCardSource {
            return searchCardSource.getInstance(context.applicationContext)
        }

        /**
         * Changes the TTL that every instance uses for searches made after this call.
         */
        fun overrideTTL(ttl: Long) {
            testTargetTtl = ttl
        }
    }

    /**
     * Runs after the primary constructor has stored context, so its content resolver is available
     * here.
     */
    init {
        contentResolver = context.contentResolver
    }
}
