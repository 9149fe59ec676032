package com.amazon.firelauncher.images.imagesource

import com.amazon.firecard.view.images.extractor.ImageData

/**
 * Container that ties together [ImageData] and whether it is above the fold. This is necessary for
 * FeatureRotatorImageGroup which has a single [ImageData] for each position. This is splatting the list of
 * imagedata arrays into single list and the indexing this list.
 *
 * isAboveFold: indicate if the image data is above the fold.
 */
internal data class ImageDataWrapper(
  val imageData: ImageData,
  val isAboveFold: Boolean)
