package com.amazon.firecard.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amazon.firecard.view.carousel.CarouselViewBuilder;

/**
 * This class represents each item in the PlaybackCarousel that represents the progress and the icons.
 */
public class PlaybackItemViewHolder extends CarouselViewBuilder.ViewHolder {

    final ProgressBar progressBar;
    final ImageView playbackIcon;
    final TextView playbackText;
    final ViewGroup playbackProgressContainer;
    /**
     * PlaybackItemViewHolder constructor
     * @param itemRoot
     */
    PlaybackItemViewHolder(View itemRoot) {
        super(itemRoot);
        // findViewById returns null if the inflated layout lacks an id, and these final fields
        // would then stay null.
        progressBar = itemRoot.findViewById(R.id.progressBar);
        playbackIcon = itemRoot.findViewById(R.id.playback_icon);
        playbackText = itemRoot.findViewById(R.id.playback_text);
        playbackProgressContainer = itemRoot.findViewById(R.id.playback_progress);
    }
}
