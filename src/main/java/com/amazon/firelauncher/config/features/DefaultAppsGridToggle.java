package com.amazon.firelauncher.config.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.Weblab.Treatment;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.LauncherPreferenceManager;
import com.amazon.firelauncher.NewUserTracker;
import com.amazon.firelauncher.tutorial.TutorialType;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.firelauncher.weblab.WeblabAccountId;
import com.amazon.firelauncher.weblab.WeblabId;

import java.util.concurrent.Executor;

/**
 * A toggle class for the Default Apps Grid treatment. Used to determine which apps will be allowed
 * in the Apps Grid. The "C" Treatment is the original Apps Grid, while the "T1" treatment is the
 * default Apps Grid.
 */
public class DefaultAppsGridToggle extends WeblabToggle {

  private static final String TAG = FireLog.getTag(DefaultAppsGridToggle.class);

  private static final String DEFAULT_APPS_GRID_KEY = "DEFAULT_APPS_GRID_KEY";
  private static final String WAS_APPSGRID_MODIFIED_SHARED_PREF_KEY = "WAS_APPSGRID_MODIFIED";

  /**
   * Two-treatment weblab that falls back to C, the original Apps Grid.
   */
  private static final Weblab PROD_DEFAULT_APPS_GRID_WEBLAB =
      new Weblab() {
        @Override
        public Treatment getDefaultTreatment() {
          return Treatment.C;
        }

        @Override
        public int getTreatmentCount() {
          return 2;
        }

        @Override
        public String getName() {
          return "FIRELAUNCHER_500301";
        }

        @Override
        public String getDescription() {
          return "Toggle between the old Apps Grid experience (C) and the default Apps Grid experience (T1)";
        }

        @Override
        public String getGate() {
          return "FIRELAUNCHER_500313";
        }
      };

  private static final Weblab TEST_DEFAULT_APPS_GRID_WEBLAB =
      new Weblab() {
        @Override
        public Treatment getDefaultTreatment() {
          return Treatment.C;
        }

        @Override
        public int getTreatmentCount() {
          return 2;
        }

        @Override
        public String getName() {
          return "FIRELAUNCHER_TEST_505102";
        }

        @Override
        public String getDescription() {
          return "Weblab for testing. Toggle between the old Apps Grid experience (C) and the default Apps Grid experience (T1)";
        }

        @Override
        public String getGate() {
          return "FIRELAUNCHER_TEST_505103";
        }
      };

  /** The Weblab that should be used across the app when referencing the Default Apps Grid weblab. */
  public static final Weblab DEFAULT_APPS_GRID_WEBLAB = PROD_DEFAULT_APPS_GRID_WEBLAB;

  /**
   * Volatile so the double-checked locking below cannot hand another thread a partly constructed
   * instance.
   */
  private static volatile DefaultAppsGridToggle instance;

  /**
   * Set by overrideTreatment and never cleared in this class; it lives only in memory, so after a
   * restart a still-new activation can query the controller again.
   */
  private boolean overrideEnabled;

  /**
   * In-memory copy of the treatment; null after a restart even when shared preferences hold a
   * value.
   */
  private Treatment cachedTreatment;

  private final SharedPreferences sharedPrefs;
  private final NewUserTracker newUserTracker;

  /**
   * A singleton instance method for the {@link DefaultAppsGridToggle}.
   *
   * @param context A valid {@link Context}.
   * @param executor A valid {@link Executor}
   * @return A singleton instance of the {@link DefaultAppsGridToggle}.
   */
  public static DefaultAppsGridToggle getInstance(Context context, Executor executor) {
    if (instance == null) {
      synchronized (DefaultAppsGridToggle.class) {
        if (instance == null) {
          // Only the first call's context and executor are used; later calls return the existing
          // instance and ignore their arguments.
          instance =
              new DefaultAppsGridToggle(
                  context,
                  WeblabAccountId.getInstance(context),
                  DemoModeManager.getInstance(),
                  executor,
                  LauncherPreferenceManager.getRestorableSharedPreferences(context),
                  NewUserTracker.getInstance(context.getApplicationContext()));
        }
      }
    }
    return instance;
  }

  /* package */ DefaultAppsGridToggle(
      Context context,
      WeblabId weblabId,
      DemoModeManager demoModeManager,
      Executor executor,
      SharedPreferences sharedPreferences,
      NewUserTracker newUserTracker) {
    super(context, weblabId, demoModeManager, executor, TAG);

    sharedPrefs = sharedPreferences;
    this.newUserTracker = newUserTracker;
  }

  @Override
  public boolean isTreatmentEnabled(WeblabController weblabController) {
    Treatment treatment = getTreatment(weblabController);
    // A missing treatment counts as disabled, the same as C; T1 and T2 both count as enabled.
    boolean enabled = treatment != null && !treatment.equals(Treatment.C);

    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "isTreatmentEnabled: " + enabled);
    }

    return enabled;
  }

  @Override
  protected String getWeblabKey(String accountId) {
    // Null or empty account ids share one "unregistered" key, while each registered account gets
    // its own key.
    if (TextUtils.isEmpty(accountId)) {
      return "default_apps_grid_weblab_value_unregistered";
    }

    return "default_apps_grid_weblab_value_" + accountId;
  }

  /**
   * Returns the treatment for the {@link DefaultAppsGridToggle#DEFAULT_APPS_GRID_WEBLAB}. This
   * updates the currently cached treatment if the conditions for update are met.
   *
   * @return The treatment for the {@link Weblab}.
   */
  public Treatment getTreatment(WeblabController accountWeblabController) {
    // Only a fresh activation with no user change and no override asks the controller and records
    // a trigger. Otherwise the last stored treatment is kept, so the grid does not switch under
    // the user.
    if (canUpdateTreatment()) {
      Treatment treatment =
          accountWeblabController.getTreatmentAndRecordTrigger(DEFAULT_APPS_GRID_WEBLAB);
      // Stored even when null, which persists the UNKNOWN code.
      setTreatment(treatment);

      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Updating treatment to " + treatment);
      }

      return treatment;
    }

    return getCachedTreatment();
  }

  /** Allows overriding the treatment for the {@link DefaultAppsGridToggle}. */
  public void overrideTreatment(Treatment treatment) {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Overriding treatment to " + treatment);
    }

    // Flag set before storing, so later getTreatment calls return this value instead of querying
    // the controller.
    overrideEnabled = true;
    setTreatment(treatment);
  }

  /**
   * Updating the treatment is only allowed on new activations where no user default changes have
   * been made and an override is not set
   */
  private boolean canUpdateTreatment() {
    // All three conditions must hold. A missing "modified" flag counts as unmodified.
    return isNewDeviceActivation()
        && !sharedPrefs.getBoolean(WAS_APPSGRID_MODIFIED_SHARED_PREF_KEY, false)
        && !overrideEnabled;
  }

  /**
   * A new device activation is defined as a device that has not yet completed FTUE or the Alexa
   * Tutorial.
   */
  private boolean isNewDeviceActivation() {
    // A completed FTUE ends the new-activation window, whatever the tutorial state is.
    if (newUserTracker.isFtueComplete()) {
      return false;
    }

    return !isAlexaTutorialCompleted();
  }

  /**
   * Checks the current state of the cached treatment. First memory is checked, then shared
   * preferences. If the treatment is not stored, null is returned.
   *
   * @return A {@link Treatment} if a cached version exists, otherwise null.
   */
  private Treatment getCachedTreatment() {
    if (cachedTreatment != null) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Returning cachedTreatment: " + cachedTreatment);
      }

      return cachedTreatment;
    }

    // Does not refill cachedTreatment, so every call after a restart rereads shared preferences
    // until setTreatment runs.
    if (sharedPrefsContainsTreatment()) {
      Treatment treatment = getTreatmentFromSharedPrefs();

      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Returning treatment in shared prefs: " + treatment);
      }

      return treatment;
    }

    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Treatment not cached. Returning null.");
    }

    return null;
  }

  /** Store the treatment in memory and in shared preferences. */
  private void setTreatment(Treatment t) {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Setting treatment: " + t);
    }

    cachedTreatment = t;
    putTreatmentInSharedPrefs(t);
  }

  private boolean sharedPrefsContainsTreatment() {
    return sharedPrefs.contains(DEFAULT_APPS_GRID_KEY);
  }

  /**
   * Stores the treatment in shared preferences.
   *
   * @param t The treatment to store.
   */
  private void putTreatmentInSharedPrefs(Treatment t) {
    Utils.commitPreferenceEdit(
        sharedPrefs.edit().putInt(DEFAULT_APPS_GRID_KEY, getCodeForTreatment(t)));
  }

  /**
   * Retrieves a {@link Treatment} from shared prefs using the internal {@link TreatmentCode} int
   * storage. DO NOT USE THE INT VALUE DIRECTLY, ONLY THE ENUM.
   *
   * @return The {@link Treatment} from shared preferences.
   */
  private Treatment getTreatmentFromSharedPrefs() {
    // A missing key reads as UNKNOWN and returns null. Any code outside 0 to 3 throws.
    final int code = sharedPrefs.getInt(DEFAULT_APPS_GRID_KEY, TreatmentCode.UNKNOWN);
    switch (code) {
      case TreatmentCode.C:
        return Treatment.C;
      case TreatmentCode.T1:
        return Treatment.T1;
      case TreatmentCode.T2:
        return Treatment.T2;
      case TreatmentCode.UNKNOWN:
        return null;
      default:
        throw new IllegalArgumentException("Invalid code: " + code);
    }
  }

  int getCodeForTreatment(Treatment t) {
    // Null is stored as UNKNOWN so that it reads back as null.
    if (t == null) {
      return TreatmentCode.UNKNOWN;
    }

    switch (t) {
      case C:
        return TreatmentCode.C;
      case T1:
        return TreatmentCode.T1;
      case T2:
        return TreatmentCode.T2;
      default:
        throw new IllegalArgumentException("Invalid treatment: " + t);
    }
  }

  private boolean isAlexaTutorialCompleted() {
    boolean completed =
        sharedPrefs.getInt(TutorialType.ALEXA_TUTORIAL.getCompletedSharedPrefName(), 0) != 0;
    FireLog.i(TAG, "Alexa tutorial completed? " + completed);

    return completed;
  }

  /** Int codes used to persist a {@link Treatment} in shared preferences. */
  private static final class TreatmentCode {
    /**
     * These values are persisted. Renumbering them would misread treatments already saved on
     * devices.
     */
    static final int C = 0;
    static final int T1 = 1;
    static final int T2 = 2;
    static final int UNKNOWN = 3;

    private TreatmentCode() {}
  }
}
