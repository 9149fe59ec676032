/*
 * Builds the combo tutorial's pages, choosing between two lists once, in the constructor, from
 * LauncherState.isAlexaAppExperienceEnabled(). Both lists hold the same intro, terms, confirmation
 * and try-now pages with identical arguments. The second list adds a TIPS_PAGE backed by
 * AlexaTipsPage. Because the flag is read only at construction, a change to it affects only page
 * sets built afterwards.
 */
package com.amazon.firelauncher.tutorial;

import android.os.Handler;
import android.util.Pair;

import com.amazon.firelauncher.LauncherState;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

import java.util.Arrays;

/**
 * Contains all of the pages for the combo tutorial.
 */
final class AlexaSlComboTutorialPageSet extends DecoratedTutorialPageSet<Page> {

    AlexaSlComboTutorialPageSet(final MapCache mapCache, final Handler handler) {
        // Only the chosen branch of the conditional is evaluated, so the other list's pages are
        // never created. The first four entries are duplicated across branches and must be edited
        // in both to stay in step.
        super(LauncherState.isAlexaAppExperienceEnabled() ?
                // For alexa app, remove tip page
                new SimpleTutorialPageSet<>(
                        Arrays.asList(
                                Pair.create(PageIdentifier.INTRO_PAGE,
                                        new AlexaComboIntroPage(mapCache, handler,
                                                R.string.alexa_slww_tutorial_intro_description, R.string.acc_alexa_slww_tutorial_intro_description)),
                                Pair.create(PageIdentifier.TOU_PAGE,
                                        new AlexaTouPage(mapCache, R.string.alexa_tutorial_combo_tou_title)),
                                Pair.create(PageIdentifier.CONFIRMATION_PAGE,
                                        new AlexaComboConfirmationPage(mapCache)),
                                Pair.create(PageIdentifier.TRY_NOW_PAGE,
                                        new AlexaComboTryNowPage(mapCache, handler))
                        )
                ) :
                // Otherwise include the tips page
                new SimpleTutorialPageSet<>(
                        Arrays.asList(
                                Pair.create(PageIdentifier.INTRO_PAGE,
                                        new AlexaComboIntroPage(mapCache, handler,
                                                R.string.alexa_slww_tutorial_intro_description, R.string.acc_alexa_slww_tutorial_intro_description)),
                                Pair.create(PageIdentifier.TOU_PAGE,
                                        new AlexaTouPage(mapCache, R.string.alexa_tutorial_combo_tou_title)),
                                Pair.create(PageIdentifier.CONFIRMATION_PAGE,
                                        new AlexaComboConfirmationPage(mapCache)),
                                Pair.create(PageIdentifier.TRY_NOW_PAGE,
                                        new AlexaComboTryNowPage(mapCache, handler)),
                                Pair.create(PageIdentifier.TIPS_PAGE,
                                        new AlexaTipsPage(mapCache))
                        )
                )
        );
    }

}
