/*
 * Builds the opening page of the PTT tutorial by handing AlexaIntroPage a fixed array of tutorial
 * tasks (slide-ins, sounds, flashes, chrome commands and fades) together with the MapCache. It
 * also prepares a body with a display string and an accessibility string, and a decorator that
 * fills six bubble TextViews once the page view exists. Navigation depends on two flags: external
 * launches show replay and finish buttons and loop back to INTRO_PAGE, while internal launches
 * show a continue button and move on to TOU_PAGE, or to TRY_NOW_PAGE on replay.
 */
package com.amazon.firelauncher.tutorial;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * The first page of the PTT tutorial, which lists sample commands.
 */
final class AlexaPttIntroPage extends AlexaIntroPage {

    /**
     * Created once in the constructor and returned as is from getBody; it pairs the visible
     * description with a separate accessibility string.
     */
    private final TutorialBody body;
    /**
     * Returned from getPageDecorator; the caller passes the inflated page view to decoratePage.
     */
    private final PageDecorator pageDecorator;

    AlexaPttIntroPage(final MapCache mapCache, final Handler handler) {
        // Entries are handed to AlexaIntroPage in this sequence: a greeting slide-in, two sounds,
        // then three rounds of a flash, a command bubble with chrome and a fade-in screen, then
        // the tablet area fades out and three usage bubbles slide in. The long first argument (0,
        // 1000, 400 or 166) is passed through unchanged. Reordering the entries changes that
        // sequence.
        super(new TutorialTask[]{
                new SlideInAnimationTask(0L, R.id.main_content, R.raw.alexa_prompt_intro_hello, true),
                new SyncSoundTask(1000L, handler, R.raw.alexa_prompt_intro_alexa_on_tablet),
                new AsyncSoundTask(handler, R.raw.alexa_prompt_intro_open_apps),
                new FlashOutInAnimationTask(400L, R.id.alexa_ttl_tablet_home_zoom_opaque_1, 0.8f, true),
                new CommandWithChromeAnimationTask(R.id.alexa_ttl_open_facebook_text_bubble, R.id.alexa_chrome),
                new FadeInAnimationTask(R.id.alexa_ttl_tablet_facebook),
                new AsyncSoundTask(handler, R.raw.alexa_prompt_intro_ask_questions),
                new FlashOutInAnimationTask(400L, R.id.alexa_ttl_tablet_home_zoom_opaque_2, 0.8f, true),
                new CommandWithChromeAnimationTask(R.id.alexa_ttl_ask_about_ocean, R.id.alexa_chrome),
                new FadeInAnimationTask(R.id.alexa_ttl_tablet_webpage),
                new AsyncSoundTask(handler, R.raw.alexa_prompt_intro_play_music),
                new FlashOutInAnimationTask(400L, R.id.alexa_ttl_tablet_home_zoom_opaque_3, 0.8f, true),
                new CommandWithChromeAnimationTask(R.id.alexa_ttl_watch_movie, R.id.alexa_chrome),
                new FadeInAnimationTask(R.id.alexa_ttl_tablet_video),
                new FadeOutAnimationTask(R.id.tablet_area),
                new AsyncSoundTask(handler, R.raw.alexa_prompt_intro_just_ask),
                new SlideInAnimationTask(0L, R.id.alexa_ttl_usage_music_bubble, null, false),
                new SlideInAnimationTask(166L, R.id.alexa_ttl_usage_starbucks_bubble, null, false),
                new SlideInAnimationTask(166L, R.id.alexa_ttl_usage_can_say_bubble, null, false)
        }, mapCache);

        // The first id is the shown description and the second is its accessibility counterpart.
        body = new SimpleTutorialBody(R.string.alexa_ptt_tutorial_intro_description,
            R.string.acc_alexa_ptt_tutorial_intro_description);

        // Text is set at runtime on views that the tasks above also target, for example
        // alexa_ttl_ask_about_ocean. Each id must resolve to a TextView in the inflated layout, or
        // the cast or the setText call fails.
        this.pageDecorator = new PageDecorator() {
            @Override
            public void decoratePage(final View mainView) {
                TextView facebookBubble = (TextView) mainView.findViewById(R.id.alexa_ttl_open_facebook_text_bubble);
                TextView askAboutOceanBubble = (TextView) mainView.findViewById(R.id.alexa_ttl_ask_about_ocean);
                TextView watchMovieBubble = (TextView) mainView.findViewById(R.id.alexa_ttl_watch_movie);
                TextView askMusicBubble = (TextView) mainView.findViewById(R.id.alexa_ttl_usage_music_bubble);
                TextView canSayBubble = (TextView) mainView.findViewById(R.id.alexa_ttl_usage_can_say_bubble);
                TextView askDeliveryBubble = (TextView) mainView.findViewById(R.id.alexa_ttl_usage_starbucks_bubble);

                facebookBubble.setText(R.string.alexa_ptt_tutorial_intro_facebook);
                askAboutOceanBubble.setText(R.string.alexa_ptt_tutorial_intro_ocean);
                watchMovieBubble.setText(R.string.alexa_ptt_tutorial_intro_watch_movie);
                askMusicBubble.setText(R.string.alexa_ptt_tutorial_ask_music);
                canSayBubble.setText(R.string.alexa_ptt_tutorial_ask_can_say);
                askDeliveryBubble.setText(R.string.alexa_ptt_tutorial_ask_starbucks);
            }
        };
    }

    @Override
    public int getTitle() {
        return R.string.alexa_ptt_tutorial_intro_title;
    }

    @Override
    public TutorialBody getBody() {
        return body;
    }

    /**
     * Only isExternal matters: true gives replay and finish buttons and false gives a single
     * continue button, whether or not the page is replayed.
     */
    @Override
    public ButtonSet getButtonSet(final boolean isReplayed, final boolean isExternal) {
        if (isExternal) {
            return AlexaButtonSet.REPLAY_FINISH_BUTTONS;
        }
        return AlexaButtonSet.CONTINUE_BUTTON;
    }

    @Override
    public PageDecorator getPageDecorator() {
        return pageDecorator;
    }

    /**
     * The external check comes first, so it wins even when isReplayed is also true. Example:
     * isExternal false with isReplayed true gives TRY_NOW_PAGE and skips the terms page; both
     * false gives TOU_PAGE.
     */
    @Override
    public PageIdentifier getNextPageIdentifier(final TutorialAction performedAction, final boolean isReplayed,
                                                final boolean isExternal) {
        if (isExternal) {
            return PageIdentifier.INTRO_PAGE;
        }
        if (isReplayed) {
            return PageIdentifier.TRY_NOW_PAGE;
        }
        return PageIdentifier.TOU_PAGE;
    }

}
