/*
 * Drives push-messaging registration through the platform ADM object, treating a non-null
 * registration id as registered. startRegister and startUnregister both require unmetered
 * connectivity and return a CallResult telling whether ADM was called or why not.
 * evaluateRegistration picks one of them from the account's registration state and reduces its
 * result to a boolean. The context is used only for the connectivity check.
 */
package com.amazon.firecard.deviceclient.clients;

import android.content.Context;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.amazon.firecard.deviceclient.CallResult;
import com.amazon.firecard.deviceclient.state.AccountInfo;
import com.amazon.firecard.deviceclient.state.MapAccountInfo;
import com.amazon.firecard.deviceclient.utils.NetworkUtils;
import com.amazon.firecard.utility.FireLog;

/** The ADM Client implementation that actually calls into the platform-provided ADM system */
class DefaultAdmClient extends AdmClient {
  private static final String TAG = FireLog.getTag(DefaultAdmClient.class);
  private final ADM adm;
  private final AccountInfo accountInfo;
  private final Context context;

  /**
   * Construcs an DefaultAdmClient using the platform ADM system
   *
   * @param context the context
   */
  DefaultAdmClient(final Context context) {
    // Creates the platform ADM object from the given context and uses the shared account info; the
    // three-argument form takes both directly.
    this(context, new ADM(context), MapAccountInfo.getInstance(context));
  }

  /**
   * Constructs an DefaultAdmClient with the provided ADM and account info implementations
   *
   * @param context the context
   * @param adm the adm implementation
   * @param accountInfo the account info
   */
  DefaultAdmClient(final Context context, final ADM adm, final AccountInfo accountInfo) {
    this.context = context;
    this.adm = adm;
    this.accountInfo = accountInfo;
  }

  /** {@inheritDoc} */
  @Override
  public boolean evaluateRegistration() {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Evaluating for adm registration inconsistencies");
    }

    // Returns false without touching ADM when only metered or no network is available; the start
    // methods repeat the same check.
    if (!NetworkUtils.unmeteredConnectivity(context)) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "No unmetered connectivity, ignoring request");
      }

      return false;
    }

    // Brings ADM in line with the account: a registered account needs an ADM registration, an
    // unregistered one needs none; the boolean is isSuccessful of whichever call ran.
    if (accountInfo.isRegistered()) {
      return startRegister().isSuccessful();
    } else {
      return startUnregister().isSuccessful();
    }
  }

  /** {@inheritDoc} */
  @Override
  public CallResult startRegister() {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Starting adm registration");
    }

    if (!NetworkUtils.unmeteredConnectivity(context)) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "No unmetered connectivity, ignoring request");
      }

      return CallResult.NO_WIFI;
    }

    // An existing registration id short-circuits, so no second registration is started.
    if (isRegistered()) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Already registered with adm");
      }

      return CallResult.ADM_ALREADY_REGISTERED;
    } else {
      // Only starts registration; SUCCESS means the request was handed to ADM, not that an id
      // exists yet.
      adm.startRegister();

      return CallResult.SUCCESS;
    }
  }

  /** {@inheritDoc} */
  @Override
  public CallResult startUnregister() {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Starting adm deregistration");
    }

    if (!NetworkUtils.unmeteredConnectivity(context)) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "No unmetered connectivity, ignoring request");
      }

      return CallResult.NO_WIFI;
    }

    // Without a registration id there is nothing to remove, so ADM is not called.
    if (!isRegistered()) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Already unregistered with adm");
      }

      return CallResult.ADM_UNREGISTERED;
    } else {
      adm.startUnregister();

      return CallResult.SUCCESS;
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean isRegistered() {
    // Each call asks ADM afresh; no registration state is cached here.
    return adm.getRegistrationId() != null;
  }

  /** {@inheritDoc} */
  @Override
  public String getRegistrationId() {
    return adm.getRegistrationId();
  }
}
