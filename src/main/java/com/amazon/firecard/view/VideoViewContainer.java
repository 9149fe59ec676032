/*
 * Holds the cover frame and text views of one video item as package-visible final fields, fixed at
 * construction.
 */
package com.amazon.firecard.view;

import android.widget.TextView;

import java.util.Objects;

/**
 * Container class for physical Views that belong to the video template.
 */
class VideoViewContainer {

    final CoverHolderFrame videoImage;
    final TextView primaryText;
    final TextView secondaryText;
    final TextView tertiaryText;
    final TextView viewCount;
    final TextView duration;

    VideoViewContainer(CoverHolderFrame videoImage,
                       TextView primaryText,
                       TextView secondaryText,
                       TextView tertiaryText,
                       TextView viewCount,
                       TextView duration) {

        // Every view except tertiaryText is required and a null one throws NullPointerException
        // here, so code that reads tertiaryText must allow for null.
        this.videoImage = Objects.requireNonNull(videoImage);
        this.primaryText = Objects.requireNonNull(primaryText);
        this.secondaryText = Objects.requireNonNull(secondaryText);
        this.tertiaryText = tertiaryText;
        this.viewCount = Objects.requireNonNull(viewCount);
        this.duration = Objects.requireNonNull(duration);
    }
}
