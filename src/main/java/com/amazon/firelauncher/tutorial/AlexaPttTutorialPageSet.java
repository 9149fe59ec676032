/*
 * Registers the four PTT tutorial pages under their PageIdentifier keys and wraps that simple set
 * in DecoratedTutorialPageSet. The pages' getNextPageIdentifier results are looked up against
 * these keys: the intro page leads to TOU_PAGE or TRY_NOW_PAGE, and the try-now page returns to
 * INTRO_PAGE. No TIPS_PAGE is registered in this set.
 */
package com.amazon.firelauncher.tutorial;

import android.os.Handler;
import android.util.Pair;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

import java.util.Arrays;

/**
 * Contains all of the pages for the PTT tutorial.
 */
public class AlexaPttTutorialPageSet extends DecoratedTutorialPageSet<Page> {

    AlexaPttTutorialPageSet(final MapCache mapCache, final Handler handler) {
        // Every page shares the same MapCache. Only the intro and try-now pages take the handler,
        // which their sound tasks use.
        super(new SimpleTutorialPageSet<>(
                Arrays.asList(
                        Pair.create(PageIdentifier.INTRO_PAGE, new AlexaPttIntroPage(mapCache, handler)),
                        Pair.create(PageIdentifier.TOU_PAGE, new AlexaTouPage(mapCache, R.string.alexa_tutorial_alexa_tou_title)),
                        Pair.create(PageIdentifier.CONFIRMATION_PAGE, new AlexaPttConfirmationPage(mapCache)),
                        Pair.create(PageIdentifier.TRY_NOW_PAGE, new AlexaPttTryNowPage(mapCache, handler))
                )
        ));
    }

}
