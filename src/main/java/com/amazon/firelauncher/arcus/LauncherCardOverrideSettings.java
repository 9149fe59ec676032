/*
 * Wraps the CDA card override settings with a launcher blocklist and override list, plus one
 * blocklist entry that depends on the installed package version. The create method builds the
 * initial blocklist and the UP_NEXT overrides. It then creates the combined settings from the
 * CDA_CARD_SETTINGS remote config, wraps them, and calls init. init builds an anonymous
 * PackageInfoSpecificBlocklistEntries for the Audible package, applies it once, and registers it
 * with a PackageMonitor. From then on, install, change and availability events for that package
 * add or remove the audiobooks library entry on the wrapped settings.
 */
package com.amazon.firelauncher.arcus;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.firecard.arcus.ArcusCache;
import com.amazon.firecard.cda.contract.remote.config.BlacklistEntry;
import com.amazon.firecard.cda.contract.remote.config.OverrideEntry;
import com.amazon.firecard.deviceagent.remotesettings.CombinedCardOverrideSettings;
import com.amazon.firecard.deviceagent.remotesettings.DecoratedCombinedCardOverrideSettings;
import com.amazon.firecard.deviceagent.remotesettings.DefaultCombinedCardOverrideSettings;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.Targets;
import com.amazon.firelauncher.appsgrid.PackageMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A layer on top of {@link CombinedCardOverrideSettings} which has a built in blocklist.
 */
public class LauncherCardOverrideSettings extends DecoratedCombinedCardOverrideSettings {

    public static final String TAG = FireLog.getTag(LauncherCardOverrideSettings.class);

    /**
     * Built with only its third argument, Targets.CONTINUE_APPS; the other two are null.
     */
    static final BlacklistEntry LEGACY_CONTINUE_APPS_BLOCK_ENTRY = new BlacklistEntry(null, null, Targets.CONTINUE_APPS);

    /**
     * Not part of the initial blocklist; it is added or removed only by audibleLibraryPolicy,
     * according to the installed version.
     */
    static final BlacklistEntry CMS_AUDIO_BOOKS_LIBRARY_BLOCKLIST_ENTRY = new BlacklistEntry(
            "com.amazon.kindle.cms.card.producer.AUDIO_BOOKS",
            "AUDIOBOOKS_AUDIO_BOOKS_LIBRARY",
            "AUDIOBOOKS");

    /**
     * Six entries: each of the two producers, BOOKS and NEWSSTAND, is blocked for
     * CONTINUE_CONTENT, DELIVERIES and UP_NEXT_CONTINUE.
     */
    static final List<BlacklistEntry> CMS_READER_CONTINUE_AND_DELIVERIES_BLOCKLIST =
            Arrays.asList(
                    new BlacklistEntry("com.amazon.kindle.cms.card.producer.BOOKS", null, Targets.CONTINUE_CONTENT),
                    new BlacklistEntry("com.amazon.kindle.cms.card.producer.NEWSSTAND", null, Targets.CONTINUE_CONTENT),
                    new BlacklistEntry("com.amazon.kindle.cms.card.producer.BOOKS", null, "DELIVERIES"),
                    new BlacklistEntry("com.amazon.kindle.cms.card.producer.NEWSSTAND", null, "DELIVERIES"),
                    new BlacklistEntry("com.amazon.kindle.cms.card.producer.BOOKS", null, Targets.UP_NEXT_CONTINUE),
                    new BlacklistEntry("com.amazon.kindle.cms.card.producer.NEWSSTAND", null, Targets.UP_NEXT_CONTINUE));

    /**
     * One static ContentValues shared by all three override entries below: it retargets the card
     * to UP_NEXT_EXPLORE with rank -1000.
     */
    static final ContentValues UP_NEXT_INSIDER_OVERRIDE_VALUE = new ContentValues();
    static {
        UP_NEXT_INSIDER_OVERRIDE_VALUE.put("target", Targets.UP_NEXT_EXPLORE);
        UP_NEXT_INSIDER_OVERRIDE_VALUE.put("rank", -1000);
    }

    /**
     * Three producer names, for the DELIVERIES target, all receive the same override values; only
     * the first one also names a card id.
     */
    static final List<OverrideEntry> UP_NEXT_OVERRIDE_LIST = Arrays.asList(
            new OverrideEntry("com.amazon.venezia", "DELIVERIES_AMAZON_INSIDER", "DELIVERIES", UP_NEXT_INSIDER_OVERRIDE_VALUE),
            new OverrideEntry("com.amazon.firelauncher.cloudcards-MarioInsiderFireCardProducer",
                    null, "DELIVERIES", UP_NEXT_INSIDER_OVERRIDE_VALUE),
            new OverrideEntry("MarioInsiderFireCardProducer",
                    null, "DELIVERIES", UP_NEXT_INSIDER_OVERRIDE_VALUE));

    /**
     * The wrapped {@link CombinedCardOverrideSettings} instance.
     */
    private final CombinedCardOverrideSettings cardOverrideSettings;
    private final PackageMonitor packageMonitor;
    private final Context context;
    /**
     * Set in init and used as the package listener for the Audible package.
     */
    PackageInfoSpecificBlocklistEntries audibleLibraryPolicy;
    /**
     * Creates and initializes a new {@link LauncherCardOverrideSettings}.
     */
    public static LauncherCardOverrideSettings create(final ArcusCache arcusCache, final Context context){
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Creating launcher card override settings");
        }
        final List<BlacklistEntry> initialBlacklist = new ArrayList<>();
        initialBlacklist.add(LEGACY_CONTINUE_APPS_BLOCK_ENTRY);
        initialBlacklist.addAll(CMS_READER_CONTINUE_AND_DELIVERIES_BLOCKLIST);

        final CombinedCardOverrideSettings cdaCardOverrideSettings =
                DefaultCombinedCardOverrideSettings.create(arcusCache.getArcusAccess(LauncherArcusConfigs.getInstance(context).CDA_CARD_SETTINGS), initialBlacklist, UP_NEXT_OVERRIDE_LIST);
        LauncherCardOverrideSettings launcherCardOverrideSettings = new LauncherCardOverrideSettings(cdaCardOverrideSettings, context);
        launcherCardOverrideSettings.init();
        return launcherCardOverrideSettings;
    }

    /**
     * The monitor is initialised before the policy is attached. The policy is applied once right
     * away, so the blocklist matches the version already installed before any package event
     * arrives.
     */
    private void init() {
        packageMonitor.init(context);

    audibleLibraryPolicy = new PackageInfoSpecificBlocklistEntries(
            "com.audible.application.kindle",
            Collections.singletonList(
                    CMS_AUDIO_BOOKS_LIBRARY_BLOCKLIST_ENTRY)) {

        // Blocks only when the package exists and its versionName is not null and sorts at or
        // after "Audible_2084014600". String.compareTo orders character by character:
        // "Audible_2084014601" gives true, and "Audible_2084014599" gives false.
        public boolean shouldBlock() {
            PackageInfo packageInfo = getPackageInfo(context.getPackageManager());
            if (packageInfo == null) {
            return false;
            }
            String versionName = packageInfo.versionName;
            boolean result = versionName != null && versionName.compareTo("Audible_2084014600") >= 0;
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, String.format(
                        "Audible version: %s. Should block Audible Library card pushed by CMS? %b",
                        versionName,
                        result));
            }
            return result;
        }
    };
        // Applies the current decision now; without this, the entry would only change on the next
        // package event.
        audibleLibraryPolicy.updateCardOverrideSettings();

        packageMonitor.addListener(audibleLibraryPolicy);


    }
    /**
     * The same instance goes to the decorator and to cardOverrideSettings, so the inner policy
     * edits the settings this object delegates to.
     */
    private LauncherCardOverrideSettings(
            final CombinedCardOverrideSettings combinedCardOverrideSettings,
            final Context context) {
        super(combinedCardOverrideSettings);
        this.cardOverrideSettings = combinedCardOverrideSettings;
        this.packageMonitor = new PackageMonitor();
        this.context = context;
    }

    /**
     * An inner, non-static class, so it reaches the enclosing cardOverrideSettings. Each subclass
     * supplies shouldBlock, and the package callbacks re-evaluate it for the one watched package
     * name.
     */
    abstract class PackageInfoSpecificBlocklistEntries implements PackageMonitor.Listener{
        private final List<BlacklistEntry> blocklistEntries;
        private final String packageName;
        PackageInfoSpecificBlocklistEntries(String packageName, List<BlacklistEntry> blocklistEntries) {
            this.blocklistEntries = blocklistEntries;
            this.packageName = packageName;
        }

        public abstract boolean shouldBlock();

        /**
         * Adds the entire list when shouldBlock is true and removes the entire list otherwise, so
         * a missing package also clears the entries.
         */
        private void updateCardOverrideSettings() {
            if (shouldBlock()) {
                cardOverrideSettings.addBlacklistEntries(blocklistEntries);
            } else {
                cardOverrideSettings.removeBlacklistEntries(blocklistEntries);
            }
        }
        @Override
        public void onPackageAdded(String pkg) {
            if (packageName.equals(pkg)) {
                updateCardOverrideSettings();
            }
        }

        /**
         * Does nothing: after a removal, the entries stay as they were last set.
         */
        @Override
        public void onPackageRemoved(String pkg) {

        }

        @Override
        public void onPackageChanged(String pkg) {
            if (packageName.equals(pkg)) {
                updateCardOverrideSettings();
            }
        }

        @Override
        public void onPackagesAvailable(List<String> packages,
                                        boolean replacing) {
            // Batch callback: re-evaluates once if the watched package is anywhere in the list,
            // whatever the replacing flag is.
            if (packages.contains(packageName)) {
                updateCardOverrideSettings();
            }
        }


        /**
         * Does nothing, like onPackageRemoved.
         */
        @Override
        public void onPackagesUnavailable(List<String> packages,
                                          boolean replacing) {
        }

        /**
         * Queries with flags 0. A missing package is logged at error level and yields null, which
         * shouldBlock treats as do not block.
         */
        protected PackageInfo getPackageInfo(PackageManager pm) {
            try {
                return pm.getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                // 6 is the error log level
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Package Info not found: %s", packageName));
                }
            }
            return null;
        }
    }
}
