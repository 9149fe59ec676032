/*
 * Process-wide singleton with two jobs: it adds the For You page to a magazine controller, and it
 * asks the application's weblab controller whether the library-migration weblab is in a
 * non-control treatment. The weblab controller is fetched from the application context on the
 * first check and reused afterwards.
 */
package com.amazon.firelauncher.weblab;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.Launcher;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.magazine.MagazineController;

public class ForYouManager {

    private static final String TAG = FireLog.getTag(ForYouManager.class);

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ForYouManager instance = null;

    /**
     * Filled lazily on the first isForYouLibraryMigrationEnabled call and kept from then on.
     */
    private WeblabController weblabController;

    public static ForYouManager getInstance() {
        if (ForYouManager.instance == null) {
            synchronized (ForYouManager.class) {
                if (ForYouManager.instance == null) {
                    ForYouManager.instance = new ForYouManager();
                }
            }
        }
        return ForYouManager.instance;
    }

    public void addForYouPage(final Context context, final MagazineController controller) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Show For You page with Dali experience");
        }
        ContentChannels channel = ContentChannels.FOR_YOU_DALI;
        // Skipped when a page with this target id already exists, so repeated calls do not add
        // duplicate pages.
        if (!controller.containsPage(channel.getTargetId())) {
            Launcher.CardListFragmentFactory pageFragmentFactory = new Launcher.CardListFragmentFactory(channel, context);
            // The page is built and added between startTransaction and endTransaction.
            controller.startTransaction();
            controller.preparePage()
                    .withName(channel.getTargetId())
                    .withPagePosition(channel.getPosition())
                    .withLabel(channel.getTitle(context))
                    .withSearchString(channel.getSearchString(context), channel.getRestrictedSearchString(context))
                    .withMenuItemId(channel.getMenuItemId())
                    .withSearchTarget(channel.getSearchTarget())
                    .withForegroundColor(channel.getTextColor(context))
                    .withBackgroundColor(channel.getBackgroundColor(context))
                    .withPageFragmentFactory(pageFragmentFactory)
                    .withMetricsComponent(channel.getMetricsComponent())
                    .withMetricPage(channel.getMetricsConfig())
                    .withBackgroundType(channel.getBackgroundType(context))
                    .add();
            controller.endTransaction();
        }
    }

    public boolean isForYouLibraryMigrationEnabled(final Context context) {
        if (this.weblabController == null) {
            // The application context must be a LauncherApp, otherwise this cast throws.
            this.weblabController = ((LauncherApp)context.getApplicationContext()).getWeblabController();
        }
        // Any treatment other than C counts as enabled, so T1 gives true and C gives false. Every
        // call also records a trigger through the controller.
        return this.weblabController.getTreatmentAndRecordTrigger(ForYouLibraryConsolidationWeblab.FylWeblab) != Weblab.Treatment.C;
    }
}
