package com.amazon.firelauncher.images.imagesource

import android.content.Context
import android.util.Log
import androidx.core.util.Pools
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.images.extractor.CarouselStates
import com.amazon.firecard.view.images.extractor.ImageData
import com.amazon.firecard.view.images.extractor.ImageExtractorFactory
import com.amazon.firelauncher.images.imagelocator.ImageLocator
import com.amazon.firelauncher.templatedatasources.LauncherCard
import com.amazon.sics.IFileIdentifier

/**
 * FeatureRotatorImageGroup provides a set of images extracted from a list of input
 * {@link LauncherCard}s.
 *
 * The images of the feature rotator are arranged in an array like manner, so additional logic
 * makes sure the position is splatted across the given list.
 */
class FeatureRotatorImageGroup private constructor() : AggregateImageGroup<LauncherCard> {
    /**
     * All four fields are set by init; reading one before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var frCards: List<LauncherCard>
    private lateinit var imageLocator: ImageLocator
    private lateinit var imageExtractorFactory: ImageExtractorFactory
    private lateinit var featureRotatorId: String

    /**
     * This group has no child groups, so both acquire overloads always throw and size is 0.
     */
    override fun acquire(id: LauncherCard): AggregateImageGroup<LauncherCard> {
        throw IllegalArgumentException()
    }

    override fun acquire(index: Int): AggregateImageGroup<LauncherCard>? {
        throw IndexOutOfBoundsException()
    }

    override fun registerListener(listener: ImageSource.Listener<LauncherCard, AggregateImageGroup<LauncherCard>>) {
        // Nothing in this group needs to have listeners register with it
    }

    override fun unregisterListener(listener: ImageSource.Listener<LauncherCard, AggregateImageGroup<LauncherCard>>) {
        // Nothing in this group needs to have listeners register with it
    }

    override fun size(): Int {
        return 0
    }

    override fun populateImages(
        context: Context,
        position: Int,
        isScreenVisible: Boolean,
        atfImages: MutableList<in IFileIdentifier>,
        btfImages: MutableList<in IFileIdentifier>
    ) {
        // This early return also keeps indexImageData from taking a modulo by a card count of
        // zero.
        if (frCards.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Feature rotator cards is empty, skipping populate images")
            }
            return
        }

        // Get all the ImageData arrays defined in the list
        val imageDataList: MutableList<ImageData> = ArrayList()
        // Entries are appended in card order; indexImageData reads them by card index, so each
        // card is expected to contribute one entry for this position.
        for (card in frCards) {
            val template = card.getFirstTemplate()
            val extractor = imageExtractorFactory[template]
            val imageDataArrayInCard =
                extractor.getImages(position, template, context, card.getUniqueId())
            imageDataList.addAll(imageDataArrayInCard)
        }

        populateImages(
            isScreenVisible,
            atfImages,
            btfImages,
            indexImageData(context, imageDataList)
        )

        // Recycled only after every location has been resolved, because the wrappers point at
        // these same ImageData objects.
        ImageData.recycle(imageDataList)
    }

    private fun populateImages(
        isScreenVisible: Boolean,
        aboveTheFoldBufferOut: MutableList<in IFileIdentifier>,
        belowTheFoldBufferOut: MutableList<in IFileIdentifier>,
        imageDataWrappers: List<ImageDataWrapper>
    ) {
        val imageDataWrapperCount = imageDataWrappers.size
        // List order is kept, so visible images come first in the above-the-fold buffer.
        for (i in 0..<imageDataWrapperCount) {
            val imageDataWrapper = imageDataWrappers[i]
            val location = imageLocator.resolveImageLocation(imageDataWrapper.imageData, isScreenVisible)

            // If image location cannot be resolved, don't attempt to preload image.
            if (location != null) {
                if (imageDataWrapper.isAboveFold) {
                    aboveTheFoldBufferOut.add(location)
                } else {
                    belowTheFoldBufferOut.add(location)
                }
            }
        }
    }

    /**
     * The feature rotator images are all defined in the same Launcher Card list with each image
     * associated with an index. So we need to wrap the [ImageData] with the visible flag, based on
     * the visible and available ranges of the feature rotator's image state.
     *
     * @param context      the app context.
     * @param imageDataIn  the image data to be indexed.
     * @return a list of [ImageDataWrapper], the visible images first, followed by the available
     * ones that are not visible.
     */
    private fun indexImageData(context: Context, imageDataIn: List<ImageData>): List<ImageDataWrapper> {
        if (imageDataIn.isEmpty()) {
            if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                FireLog.d(TAG, "Image data is empty, returning empty indexed image data")
            }
            return emptyList()
        }

        // The ranges are passed to the factory that builds the state for featureRotatorId. With 5
        // cards, visible and available both cover 4..6, which wraps to card indices 4, 0, 1.
        // Starting at cardCount - 1 keeps every position non-negative for the modulo.
        val cardCount = frCards.size
        // We don't need to keep track of the position here, so assign one for getting the image state
        val state = FeatureRotatorImageState.get(
            CarouselStates.getInstance(),
            context,
            featureRotatorId,
            999,
            cardCount - 1,
            cardCount + 1,
            cardCount - 1,
            cardCount + 1)
        val firstAboveTheFoldPosition = state.visibleRangeStart
        val lastAboveTheFoldPosition = state.visibleRangeEnd
        val firstBelowTheFoldPosition = state.availableRangeStart
        val lastBelowTheFoldPosition = state.availableRangeEnd

        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(
                TAG, "firstVisiblePosition = " +
                        firstAboveTheFoldPosition + ", lastVisiblePosition =" + lastAboveTheFoldPosition +
                        ", firstAvailablePosition = " + firstBelowTheFoldPosition + ", lastAvailablePosition =" +
                        lastBelowTheFoldPosition
            )
        }

        // Resolve index for above the fold images which are between first visible and last visible indexs.
        val aboveTheFoldIndexBitMap: MutableSet<Int> = HashSet(cardCount)
        // The capacity is only a size hint; the list can grow past it.
        val imageDataWrapperList: MutableList<ImageDataWrapper> =
            ArrayList(lastBelowTheFoldPosition - firstBelowTheFoldPosition + 1)
        for (aboveTheFoldPosition in firstAboveTheFoldPosition..lastAboveTheFoldPosition) {
            // Positions past the last card wrap to the start. With one card, positions 0..2 all
            // give index 0 and each one is added.
            val splattedIndex = aboveTheFoldPosition % cardCount
            val imageIndexWrapper = ImageDataWrapper(imageDataIn[splattedIndex], true)
            imageDataWrapperList.add(imageIndexWrapper)
            aboveTheFoldIndexBitMap.add(splattedIndex)
        }

        // First available index is before the first visible index. So these are the previous items which
        // will move to above the fold.
        for (position in firstBelowTheFoldPosition..<firstAboveTheFoldPosition) {
            // Half-open range: firstAboveTheFoldPosition itself was already added by the loop
            // above.
            val splattedIndex = position % cardCount
            // Filter out, if it is already above the fold.
            if (!aboveTheFoldIndexBitMap.contains(splattedIndex)) {
                val imageDataWrapper = ImageDataWrapper(imageDataIn[splattedIndex], false)
                imageDataWrapperList.add(imageDataWrapper)
            }
        }

        // Positions from the last visible index up to the last available index are the next items which
        // will move to above the fold.
        for (position in lastAboveTheFoldPosition..<lastBelowTheFoldPosition) {
            // The range starts at the last visible position, whose index the set already holds,
            // and excludes lastBelowTheFoldPosition.
            val splattedIndex = position % cardCount
            // Filter out, if it is already above the fold.
            if (!aboveTheFoldIndexBitMap.contains(splattedIndex)) {
                val imageDataWrapper = ImageDataWrapper(imageDataIn[splattedIndex], false)
                imageDataWrapperList.add(imageDataWrapper)
            }
        }

        return imageDataWrapperList
    }

    /**
     * Dropping the card list keeps a pooled instance from holding on to cards; the other fields
     * stay until the next init. The instance must not be used after release.
     */
    override fun release() {
        frCards = emptyList()
        // SimplePool throws if this instance is already in the pool, so releasing twice fails.
        IMAGE_GROUP_POOL.release(this@FeatureRotatorImageGroup)
    }

    companion object {
        private val TAG: String = FireLog.getTag(FeatureRotatorImageGroup::class.java)
        /**
         * Invokes a new FeatureRotatorImageGroup for the given feature rotator card definition
         *
         * @param frCards               - The feature rotator {@link LauncherCard}, which is a list of [LauncherCard]. These cards
         * will be used to query the corresponding data for a given index.
         * @param featureRotatorId      the unique card id for this feature rotator
         * @param imageLocator          the image locator
         * @param imageExtractorFactory [ImageExtractorFactory]
         */
        operator fun invoke(
            frCards: List<LauncherCard>,
            featureRotatorId: String,
            imageLocator: ImageLocator,
            imageExtractorFactory: ImageExtractorFactory = ImageExtractorFactory.DEFAULT
        ): FeatureRotatorImageGroup {
            // init overwrites all four fields, so a reused instance keeps nothing from its
            // previous use.
            val instance: FeatureRotatorImageGroup = IMAGE_GROUP_POOL.acquire() ?: FeatureRotatorImageGroup()
            instance.init(frCards, featureRotatorId, imageLocator, imageExtractorFactory)
            return instance
        }

        /**
         * At most 32 idle instances are kept; a release when the pool is full drops the instance.
         */
        private val IMAGE_GROUP_POOL: Pools.SimplePool<FeatureRotatorImageGroup> = Pools.SimplePool(32)
    }

    fun init(
        frCards: List<LauncherCard>,
        featureRotatorId: String,
        imageLocator: ImageLocator,
        imageExtractorFactory: ImageExtractorFactory = ImageExtractorFactory.DEFAULT
    ) {
        this.frCards = frCards
        this.featureRotatorId = featureRotatorId
        this.imageLocator = imageLocator
        this.imageExtractorFactory = imageExtractorFactory
    }
}
