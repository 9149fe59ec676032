/*
 * Builds the hands-free Alexa intro page from a fixed, ordered list of timed tasks, a body text
 * and a decorator that fills in the example bubbles. AlexaIntroPage prepares the tasks in array
 * order, each one starting where the ones before it ended, so the array order is the playback
 * order. The next page depends on whether Alexa is already enabled and whether the tutorial is
 * being replayed.
 */
package com.amazon.firelauncher.tutorial;

import android.os.Handler;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * Intro page specific to hands-free Alexa.
 */
final class AlexaComboIntroPage extends AlexaIntroPage {
    private final TutorialBody body;
    private final PageDecorator pageDecorator;

    AlexaComboIntroPage(final MapCache mapCache,
                        final Handler soundHandler,
                        final int body,
                        final int accessibilityBody) {
        // Order matters, because each task is prepared at the summed end time of those before it.
        // The sequence is a greeting slide-in with its sound, wake-word tasks around a synchronous
        // prompt, three demos that each pair a prompt, a command bubble with the chrome animation
        // and a tablet screen fade-in, a fade-out of the tablet area, and then a closing prompt
        // with three bubbles slid in.
        super(
                new TutorialTask[] {
                        new SlideInAnimationTask(
                                0L,
                                R.id.main_content,
                                R.raw.alexa_prompt_intro_hello,
                                true),
                        new WakeWordTask(soundHandler, true),
                        new SyncSoundTask(
                                1000L,
                                soundHandler,
                                R.raw.alexa_prompt_intro_alexa_on_tablet),

                        new WakeWordTask(soundHandler, false),

                        new AsyncSoundTask(
                                soundHandler,
                                R.raw.alexa_prompt_intro_open_apps),
                        new CommandWithChromeAnimationTask(
                                R.id.alexa_ttl_open_facebook_text_bubble,
                                R.id.alexa_chrome),
                        new FadeInAnimationTask(
                                R.id.alexa_ttl_tablet_facebook),

                        new AsyncSoundTask(
                                soundHandler,
                                R.raw.alexa_prompt_intro_ask_questions),
                        new CommandWithChromeAnimationTask(
                                R.id.alexa_ttl_ask_about_ocean,
                                R.id.alexa_chrome),
                        new FadeInAnimationTask(
                                R.id.alexa_ttl_tablet_webpage),

                        new AsyncSoundTask(
                                soundHandler,
                                R.raw.alexa_prompt_intro_play_music),
                        new CommandWithChromeAnimationTask(
                                R.id.alexa_ttl_watch_movie,
                                R.id.alexa_chrome),
                        new FadeInAnimationTask(
                                R.id.alexa_ttl_tablet_video),

                        new FadeOutAnimationTask(R.id.tablet_area),

                        new AsyncSoundTask(
                                soundHandler,
                                R.raw.alexa_prompt_intro_just_ask),
                        new SlideInAnimationTask(
                                0L,
                                R.id.alexa_ttl_usage_music_bubble,
                                null,
                                false),
                        new SlideInAnimationTask(
                                166L,
                                R.id.alexa_ttl_usage_starbucks_bubble,
                                null,
                                false),
                        new SlideInAnimationTask(
                                166L,
                                R.id.alexa_ttl_usage_can_say_bubble,
                                null,
                                false),
                },
                mapCache
        );

        // Both text resources come from the caller; AlexaComboTutorialPageSet passes the intro
        // description and its acc_ counterpart.
        this.body = new SimpleTutorialBody(body, accessibilityBody);
        this.pageDecorator = new AlexaComboIntroPageDecorator();
    }

    @Override
    public TutorialBody getBody() {
        return body;
    }

    @Override
    public PageDecorator getPageDecorator() {
        return pageDecorator;
    }

    @Override
    public PageIdentifier getNextPageIdentifier(final TutorialAction performedAction,
                                                final boolean isReplay,
                                                final boolean isAlexaEnabled) {
        // performedAction is not used. Cases: Alexa enabled goes to the tips page whether or not
        // this is a replay; Alexa disabled during a replay goes to the try-now page; Alexa
        // disabled outside a replay goes to the terms page.
        if (isAlexaEnabled) {
            return PageIdentifier.TIPS_PAGE;
        } else if (isReplay) {
            return PageIdentifier.TRY_NOW_PAGE;
        } else {
            return PageIdentifier.TOU_PAGE;
        }
    }

    @Override
    public ButtonSet getButtonSet(final boolean isReplay, final boolean isAlexaEnabled) {
        // A single Continue button in every case.
        return AlexaButtonSet.CONTINUE_BUTTON;
    }

    @Override
    public int getTitle() {
        return R.string.alexa_ww_tutorial_intro_title;
    }
}
