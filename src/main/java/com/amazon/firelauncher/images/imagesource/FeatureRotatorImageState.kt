/*
 * Supplies the carousel image state for a feature rotator id from a shared CarouselStates store,
 * describing which positions are visible and which are available for preloading. Both get
 * overloads end in one store lookup keyed by the id. That lookup passes a factory lambda, which
 * the store calls with the id to build a new state from the given ranges.
 */
package com.amazon.firelauncher.images.imagesource

import android.content.Context
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.images.extractor.CarouselImageState
import com.amazon.firecard.view.images.extractor.CarouselStates

class FeatureRotatorImageState private constructor(
  featureRotatorId: String,
  rangeCount: Int,
  visibleRangeStart: Int,
  visibleRangeEnd: Int,
  availableRangeStart: Int,
  availableRangeEnd: Int
) : CarouselImageState(
  featureRotatorId, rangeCount,
  visibleRangeStart, visibleRangeEnd,
  availableRangeStart, availableRangeEnd
) {
  companion object {
    private val TAG = FireLog.getTag(FeatureRotatorImageState::class.java)

    /**
     * @return the feature-rotator image state. Since FR has 3 position buffer, state has
     * first visible position 0, last visible position 3, first available position 0 and
     * last available position 3.
     */
    fun get(
      carouselStates: CarouselStates,
      context: Context,
      featureRotatorId: String,
      itemCount: Int
    ): CarouselImageState {
      // Defaults both the visible and the available range to positions 0 through 3.
      return get(carouselStates, context, featureRotatorId, itemCount, 0, 3, 0, 3)
    }

    fun get(
      carouselStates: CarouselStates,
      context: Context,
      featureRotatorId: String,
      itemCount: Int,
      firstVisiblePosition: Int,
      lastVisiblePosition: Int,
      firstAvailablePosition: Int,
      lastAvailablePosition: Int
    ): CarouselImageState {
      // The factory builds a FeatureRotatorImageState with range count 3 and the captured ranges,
      // typed as CarouselImageState for the lookup.
      return carouselStates[
        featureRotatorId,
        CarouselImageState::class.java,
        { id: String ->
          FeatureRotatorImageState(
            id, 3,
            firstVisiblePosition, lastVisiblePosition,
            firstAvailablePosition, lastAvailablePosition
          )
        }
      ]
    }
  }
}
