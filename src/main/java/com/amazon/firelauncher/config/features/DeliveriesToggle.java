/*
 * Weblab toggle for the Up Next experience, with one stored value per account. A double-checked
 * lazy singleton builds the instance and hands the context, weblab account id, demo mode manager,
 * executor and tag to WeblabToggle. getWeblabKey derives the storage key from the account id.
 * isTreatmentEnabled returns true whatever the controller reports. Of the two Weblab definitions,
 * only the production one is exposed through UP_NEXT_WEBLAB.
 */
package com.amazon.firelauncher.config.features;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.weblab.Weblab;
import com.amazon.firecard.utility.weblab.WeblabController;
import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.weblab.WeblabAccountId;
import com.amazon.firelauncher.weblab.WeblabId;

import java.util.concurrent.Executor;

public class DeliveriesToggle extends WeblabToggle {
  private static final String TAG = FireLog.getTag(DeliveriesToggle.class);

  /**
   * Production definition exposed through UP_NEXT_WEBLAB: two treatments, with C (the old New
   * Items experience) as the default.
   */
  private static final Weblab PROD_UP_NEXT_WEBLAB =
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
          return "FIRELAUNCHER_388923";
        }

        @Override
        public String getDescription() {
          return "Toggle between the old New Items experience (C) and the new Up Next experience (T1)";
        }

        @Override
        public String getGate() {
          return "FIRELAUNCHER_388929";
        }
      };

  /**
   * Test definition with the same treatment count and default, but with its own name and gate.
   */
  private static final Weblab TEST_UP_NEXT_WEBLAB_E2E =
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
          return "FIRELAUNCHER_TEST_334718";
        }

        @Override
        public String getDescription() {
          return "Weblab for testing. Toggle between the old New Items experience (C) and the new Up Next experience (T1)";
        }

        @Override
        public String getGate() {
          return "FIRELAUNCHER_TEST_334721";
        }
      };

  /** The Weblab that should be used across the app when referencing the Up Next Weblab. */
  public static final Weblab UP_NEXT_WEBLAB = PROD_UP_NEXT_WEBLAB;

  /**
   * Volatile so that a thread which sees a non-null reference in the unlocked first check also
   * sees a fully constructed toggle.
   */
  private static volatile DeliveriesToggle instance;

  /**
   * Creates the instance once under the class lock; once it exists, the context and executor
   * passed to later calls are ignored.
   */
  public static DeliveriesToggle getInstance(Context context, Executor executor) {
    if (instance == null) {
      synchronized (DeliveriesToggle.class) {
        if (instance == null) {
          instance =
              new DeliveriesToggle(
                  context, WeblabAccountId.getInstance(context), DemoModeManager.getInstance(), executor);
        }
      }
    }

    return instance;
  }

  /* package */ DeliveriesToggle(
      Context context, WeblabId weblabId, DemoModeManager demoModeManager, Executor executor) {
    super(context, weblabId, demoModeManager, executor, TAG);
  }

  @Override
  protected String getWeblabKey(String accountId) {
    // Null and empty account ids share the unregistered key: "" gives
    // launcher_up_next_weblab_value_unregistered, while "abc" gives
    // launcher_up_next_weblab_value_abc.
    if (TextUtils.isEmpty(accountId)) {
      return "launcher_up_next_weblab_value_unregistered";
    }

    return "launcher_up_next_weblab_value_" + accountId;
  }

  @Override
  protected boolean isTreatmentEnabled(final WeblabController accountWeblabController) {
    // Ignores the controller, so the toggle counts as enabled whatever treatment is assigned.
    return true;
  }
}
