/*
 * Builds the page lookup for the standard hands-free Alexa tutorial, pairing each page identifier
 * with its page object and passing the result to the decorating base class. Which list is used
 * depends on the Alexa app experience flag, read once here, so the set stays as built even if the
 * flag later changes.
 */
package com.amazon.firelauncher.tutorial;

import android.os.Handler;
import android.util.Pair;

import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

import java.util.Arrays;

/**
 * Maps page identifiers to actual pages for the combo Alexa modes.
 */
final class AlexaComboTutorialPageSet
        extends DecoratedTutorialPageSet<Page> {

    AlexaComboTutorialPageSet(final MapCache mapCache, final Handler soundHandler) {
        // Only the chosen branch is evaluated, so just one group of page objects is built. Both
        // branches hold the same intro, terms, confirmation and try-now pages made with the same
        // arguments; only the branch with the app experience off adds a tips page. With the app
        // experience on, the try-now page shows only the Finish button, so it offers no Continue
        // whose route would lead to tips.
        super(
            LauncherState.isAlexaAppExperienceEnabled()
                ? new SimpleTutorialPageSet<Page>(
                        Arrays.asList(
                            new Pair<>(
                                PageIdentifier.INTRO_PAGE,
                                new AlexaComboIntroPage(
                                    mapCache,
                                    soundHandler,
                                    R.string.alexa_ww_tutorial_intro_description,
                                    R.string.acc_alexa_ww_tutorial_intro_description)),
                            new Pair<>(
                                PageIdentifier.TOU_PAGE,
                                new AlexaTouPage(
                                    mapCache,
                                    R.string.alexa_tutorial_combo_tou_title)),
                            new Pair<>(
                                PageIdentifier.CONFIRMATION_PAGE,
                                new AlexaComboConfirmationPage(mapCache)),
                            new Pair<>(
                                PageIdentifier.TRY_NOW_PAGE,
                                new AlexaComboTryNowPage(mapCache, soundHandler))))
                : new SimpleTutorialPageSet<Page>(
                        Arrays.asList(
                            new Pair<>(
                                PageIdentifier.INTRO_PAGE,
                                new AlexaComboIntroPage(
                                    mapCache,
                                    soundHandler,
                                    R.string.alexa_ww_tutorial_intro_description,
                                    R.string.acc_alexa_ww_tutorial_intro_description)),
                            new Pair<>(
                                PageIdentifier.TOU_PAGE,
                                new AlexaTouPage(
                                    mapCache,
                                    R.string.alexa_tutorial_combo_tou_title)),
                            new Pair<>(
                                PageIdentifier.CONFIRMATION_PAGE,
                                new AlexaComboConfirmationPage(mapCache)),
                            new Pair<>(
                                PageIdentifier.TRY_NOW_PAGE,
                                new AlexaComboTryNowPage(mapCache, soundHandler)),
                            new Pair<>(
                                PageIdentifier.TIPS_PAGE,
                                new AlexaTipsPage(mapCache)))));
    }
}
