/*
 * Fills the intro page's six example text bubbles with their hands-free strings once the page
 * content exists.
 */
package com.amazon.firelauncher.tutorial;

import android.view.View;
import android.widget.TextView;

import com.amazon.firelauncher.R;

/**
 * Page decorator for the Alexa-enabled hands-free intro screen.
 */
public final class AlexaComboIntroPageDecorator implements PageDecorator {
    @Override
    public void decoratePage(final View content) {
        // Each id must exist in the content view as a TextView; a missing one yields null and the
        // matching setText below throws. These are the same ids that AlexaComboIntroPage animates,
        // so this text lands on the views its tasks slide or fade in.
        final TextView facebookApp = (TextView) content.findViewById(R.id
                                                            .alexa_ttl_open_facebook_text_bubble);
        final TextView stateOfTheOcean = (TextView) content.findViewById(R.id
                                                            .alexa_ttl_ask_about_ocean);
        final TextView watchMovie = (TextView) content.findViewById(R.id
                                                            .alexa_ttl_watch_movie);
        final TextView askMusic = (TextView) content.findViewById(R.id
                                                            .alexa_ttl_usage_music_bubble);
        final TextView canSay = (TextView) content.findViewById(R.id
                                                            .alexa_ttl_usage_can_say_bubble);
        final TextView askStarbucks = (TextView) content.findViewById(R.id
                                                            .alexa_ttl_usage_starbucks_bubble);

        // Each call sets the same strings again, so decorating a page twice leaves the same text.
        facebookApp.setText(R.string.alexa_ww_tutorial_intro_facebook);
        stateOfTheOcean.setText(R.string.alexa_ww_tutorial_intro_ocean);
        watchMovie.setText(R.string.alexa_ww_tutorial_intro_watch_movie);
        askMusic.setText(R.string.alexa_ww_tutorial_ask_music);
        canSay.setText(R.string.alexa_ww_tutorial_ask_can_say);
        askStarbucks.setText(R.string.alexa_ww_tutorial_ask_starbucks);
    }
}
