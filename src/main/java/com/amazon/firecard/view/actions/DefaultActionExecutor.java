/*
 * Carries out click Actions by turning them into Android Intents and handing each launch to a
 * background executor. doExecute dispatches by Action type through executeAction, then recurses
 * into the wrapped action of a NotificationAction. Intent actions are routed by launch mode to a
 * broadcast, an activity start or a service start, and web actions open their URI with
 * ACTION_VIEW. Each start is wrapped in an IntentLaunch runnable that builds the Intent and looks
 * up the weakly held Context only when it runs on the executor thread, so the calling thread does
 * not wait for the launch.
 */
package com.amazon.firecard.view.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.action.NotificationAction;
import com.amazon.firecard.action.WebUriAction;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.PrioritizedThread;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.Intents;
import com.amazon.firecard.view.utils.IntentSenderUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DefaultActionExecutor extends ActionExecutor {

  private static final String TAG = FireLog.getTag(DefaultActionExecutor.class);

  /**
   * Shared instance built through the no-arg constructor, so every user of it shares one
   * single-thread launch executor.
   */
  public static final ActionExecutor INSTANCE = new DefaultActionExecutor();

  /**
   * Computed once at class load. On API 28 and later RESET_TASK_IF_NEEDED is added to NEW_TASK;
   * earlier releases get NEW_TASK alone, which Android requires when starting an activity from a
   * non-Activity context.
   */
  public static final int ACTIVITY_START_FLAGS =
      isAtLeastApi28()
          ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
          : Intent.FLAG_ACTIVITY_NEW_TASK;

  private final Executor intentLaunchExecutor;

  public DefaultActionExecutor() {
    // A single thread, so launches run one at a time in the order they were submitted.
    this(Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(Runnable runnable) {
        return new PrioritizedThread(runnable, "IntentLaunchThread", 1);
      }
    }));
  }

  /**
   * Package-private so another Executor can be supplied; null is rejected here at once rather than
   * at the first launch.
   */
  DefaultActionExecutor(Executor executor) {
    this.intentLaunchExecutor = Objects.requireNonNull(executor);
  }

  @Override
  public void doExecute(Context context, Action action, Template template, Item item) {
    executeAction(context, action);
    // The NotificationAction itself goes through executeAction first, then its inner action goes
    // through doExecute again, so nested wrappers are followed level by level; a null inner action
    // ends in the log branch of executeAction.
    if (action instanceof NotificationAction) {
      doExecute(context, ((NotificationAction)action).getNotificationAction(),
          template, item);
    }
  }

  private static boolean isAtLeastApi28() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }

  /**
   * Executes the given action.
   *
   * @param context the context to launch from.
   * @param action the {@link Action} to activate.
   */
  private void executeAction(Context context, Action action) {
    if (action instanceof AndroidIntentAction) {
      executeIntentAction(context, (AndroidIntentAction) action);
    } else if (action instanceof WebUriAction) {
      executeWebAction(context, (WebUriAction) action);
    } else if (FireLog.isLoggable(TAG, Log.INFO)) {
      String failureMessage = "Cannot execute "
          + (action == null ? "null action"
              : "unknown Action type " + String.valueOf(action.getClass()));
      FireLog.i(TAG, failureMessage);
    }
  }

  /**
   * Executes the Intent action represented by the given {@code action}.
   *
   * @param context the context to launch from
   * @param action the {@link AndroidIntentAction} to launch <i>(as an {@link Intent})</i>
   */
  private void executeIntentAction(Context context, AndroidIntentAction action) {
    switch (action.getLaunchMode()) {
      case BROADCAST:
        sendBroadcast(context, action);
        break;
      case ACTIVITY:
        startActivity(context, action);
        break;
      case FOREGROUND_SERVICE:
      case SERVICE:
        // Both service modes take the same path: on API 26 and later each goes through
        // StartForegroundService, and below that through StartService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          startForegroundService(context, action);
        } else {
          startService(context, action);
        }
        break;
      // Any other launch mode is ignored without logging.
      default:
        break;
    }
  }

  private void executeWebAction(Context context, WebUriAction action) {
    startActivity(context, action);
  }

  private void sendBroadcast(Context context, AndroidIntentAction action) {
    intentLaunchExecutor.execute(new SendBroadcast(context, action));
  }

  private void startActivity(Context context, AndroidIntentAction action) {
    intentLaunchExecutor.execute(new StartActivity(context, action));
  }

  private void startActivity(Context context, WebUriAction action) {
    intentLaunchExecutor.execute(new StartActivity(context, action));
  }

  private void startService(Context context, AndroidIntentAction action) {
    intentLaunchExecutor.execute(new StartService(context, action));
  }

  private void startForegroundService(Context context, AndroidIntentAction action) {
    intentLaunchExecutor.execute(new StartForegroundService(context, action));
  }

  private abstract static class IntentLaunch implements Runnable {

    /**
     * Held weakly so a queued launch does not keep its Context alive; if the Context has been
     * collected by the time run executes, the launch is skipped.
     */
    private final WeakReference<Context> contextRef;
    private final Callable<Intent> getLaunchIntent;

    IntentLaunch(Context context, final AndroidIntentAction launchAction) {
      // The Intent is built lazily, on the executor thread, when run calls this.
      this(context, new Callable<Intent>() {
        @Override public Intent call() throws Exception {
          return Intents.fromAction(launchAction);
        }
      });
    }

    IntentLaunch(Context context, final WebUriAction launchAction) {
      this(context, new Callable<Intent>() {
        @Override public Intent call() throws Exception {
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(launchAction.getUri()));
          return intent;
        }
      });
    }

    private IntentLaunch(Context context, Callable<Intent> getLaunchIntent) {
      this.contextRef = new WeakReference<>(context);
      this.getLaunchIntent = Objects.requireNonNull(getLaunchIntent);
    }

    protected abstract void launchIntent(Context context, Intent intent);

    /**
     * Exceptions from building the Intent or from launchIntent go to warnOrDie; a null Context or
     * a null Intent skips the launch with no report.
     */
    @Override public void run() {
      try {
        Context context = contextRef.get();
        Intent intent = getLaunchIntent.call();

        if (context != null && intent != null) {
          launchIntent(context, intent);
        }
      } catch (Exception e) {
        // not much we can do
        RuntimeUtils.warnOrDie(TAG, "Fatal exception getting launch Intent", e);
      }
    }

  }

  private static final class SendBroadcast extends IntentLaunch {

    private final String receiverPermission;

    SendBroadcast(Context context, AndroidIntentAction action) {
      super(context, action);
      // The permission is read from the action on the submitting thread, at construction, not when
      // the broadcast runs.
      receiverPermission = action.getReceiverPermission();
    }

    @Override protected void launchIntent(Context context, Intent intent) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, String.format(
            "Sending broadcast with action: %s, intent: %s",
            intent.getAction(), RuntimeUtils.obscure(intent)));
      }
      IntentSenderUtils.safeSendBroadcast(context, intent, receiverPermission);
    }

  }

  private static final class StartActivity extends IntentLaunch {

    StartActivity(Context context, AndroidIntentAction action) {
      super(context, action);
    }

    StartActivity(Context context, WebUriAction action) {
      super(context, action);
    }

    @Override protected void launchIntent(Context context, Intent intent) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, String.format(
            "Starting activity with action: %s, intent: %s",
            intent.getAction(), RuntimeUtils.obscure(intent)));
      }
      // Flags are added to the freshly built Intent just before launch, so intent actions and web
      // actions get the same task flags.
      intent.addFlags(ACTIVITY_START_FLAGS);
      IntentSenderUtils.safeStartActivity(context, intent);
    }

  }

  private static final class StartService extends IntentLaunch {

    StartService(Context context, AndroidIntentAction action) {
      super(context, action);
    }

    @Override protected void launchIntent(Context context, Intent intent) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, String.format(
            "Starting service with action: %s, intent: %s",
            intent.getAction(), RuntimeUtils.obscure(intent)));
      }
      IntentSenderUtils.safeStartServiceInForeground(context, intent);
    }

  }

  private static final class StartForegroundService extends IntentLaunch {

    StartForegroundService(Context context, AndroidIntentAction action) {
      super(context, action);
    }

    @Override protected void launchIntent(Context context, Intent intent) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, String.format(
            "Starting foreground service with action: %s, intent: %s",
            intent.getAction(), RuntimeUtils.obscure(intent)));
      }
      IntentSenderUtils.safeStartForegroundService(context, intent);
    }

  }

}
