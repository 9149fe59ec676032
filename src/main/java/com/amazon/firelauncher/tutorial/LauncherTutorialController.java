/*
 * Decides which launcher tutorials to show and in what order, and hands each one to its own
 * TutorialController for display. create reads a saved Bundle, builds the controllers around one
 * shared notifier, then initialize registers a listener for every TutorialType and a
 * ContentObserver on the notification badging setting. startTutorial first checks that no tutorial
 * is active, then tries to resume a saved tutorial, then honours the debug override, then checks
 * the account; if all pass, it starts the first incomplete tutorial and puts the rest in
 * queuedTutorials. closeTutorial closes the active tutorial and starts the head of the queue, and
 * the listeners call it when a tutorial reports EXIT, COMPLETE or CONFIRM_OPT_OUT. tearDown undoes
 * the registrations made by initialize.
 */
package com.amazon.firelauncher.tutorial;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.amazon.firecard.alexastateclient.AlexaState;
import com.amazon.firecard.alexastateclient.AlexaUsabilityActions;
import com.amazon.firecard.alexastateclient.DeviceAlexaState;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.DemoModeManager;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.appsgrid.LauncherNotificationListenerService;
import com.amazon.firelauncher.debugsettings.BuildTypeBasedDebugSettings;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.services.MapCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * Controller class for managing all tutorial controllers. This handles the logic for starting and stopping specific
 * tutorials at certain times. When a tutorial is triggered, the specific corresponding controller for that tutorial is
 * invoked to handle showing the respective tutorial.
 */
public final class LauncherTutorialController {
  private static final String TAG = FireLog.getTag(LauncherTutorialController.class);

  private final TutorialActionsNotifier notifier;
  /**
   * FIFO of tutorials waiting for the active one to close; startAndQueueTutorials appends to it
   * while skipping duplicates, and closeTutorial takes from the head.
   */
  private final Queue<TutorialType> queuedTutorials = new LinkedList<>();
  /**
   * Holds the exact listener instance registered for each type, so tearDown can deregister those
   * same objects.
   */
  private final Map<TutorialType, TutorialActionsNotifier.Listener> listeners = new HashMap<>();

  private final Activity activity;
  private final MapCache mapCache;
  private final DemoModeManager demoModeManager;
  private final AlexaUsabilityActions alexaUsabilityActions;
  /**
   * Page restored from the "page" key, 0 by default; it is passed to resumed tutorials and to the
   * first tutorial of an automatic start.
   */
  private final int savedPage;
  /**
   * At most one resume flag can be true after create, because each compares the single saved
   * "tutorialType" string; resumeTutorial clears the flag it uses, so a resume happens only once.
   */
  private boolean resumeJit;
  private boolean resumeAlexa;
  private boolean resumeForYou;
  private boolean resumeGestures;
  private boolean resumeBadgingPermission;
  private boolean resumeFyl;
  /**
   * Restored from "externalStart" and overwritten by every private startTutorial call;
   * resumeTutorial uses it to pick the controller's start mode.
   */
  private boolean wasExternalStart;
  private final TutorialController jitTutorialController;
  private final TutorialController alexaTutorialController;
  private final TutorialController forYouTutorialController;
  private final TutorialController fylTutorialController;
  private final TutorialController gesturesTutorialController;
  private final TutorialController badgingPermissionTutorialController;

  /**
   * View that takes focus when a tutorial closes and nothing is queued.
   */
  private final int homeViewId;
  /**
   * Stops the badging observer from starting the badging permission tutorial more than once;
   * startAndQueueIncompleteTutorials resets it.
   */
  private boolean badgingTutorialToggled = false;
  /**
   * Created in the constructor, registered in initialize and unregistered in tearDown.
   */
  private ContentObserver badgingSettingObserver;

  /**
   * Creates a {@link LauncherTutorialController} instance.
   *
   * @param activity {@link Activity} hosting the tutorials
   * @param mapCache {@link MapCache} used to check the registered account
   * @param demoModeManager reports if the device is in a demo mode
   * @param magazineController {@link MagazineController} used to navigate the magazine
   * @param originalPageIndex The starting index of the content inside the MCL pager
   * @param booksPageIndex The current index of the books page inside the MCL pager
   * @param savedInstanceState saved state to resume from, may be null.
   */
  public static LauncherTutorialController create(
      final Activity activity, final MapCache mapCache, final DemoModeManager demoModeManager,
      final MagazineController magazineController, final int originalPageIndex,
      final Callable<Integer> booksPageIndex,
      final Bundle savedInstanceState) {
    // Replacing a null bundle with an empty one makes every lookup fall back to its default: page
    // 0, no tutorial to resume, not an external start.
    Bundle state = savedInstanceState == null ? new Bundle() : savedInstanceState;
    // Calling equals on the enum string means a missing "tutorialType" (null) simply gives false
    // for every resume flag.
    LauncherTutorialController controller = new LauncherTutorialController(
        activity, mapCache, demoModeManager, state.getInt("page", 0),
        TutorialType.JIT_TUTORIAL.toString().equals(state.getString("tutorialType", null)),
        TutorialType.ALEXA_TUTORIAL.toString().equals(state.getString("tutorialType", null)),
        TutorialType.FOR_YOU_TUTORIAL.toString().equals(state.getString("tutorialType", null)),
        TutorialType.GESTURES_TUTORIAL.toString().equals(state.getString("tutorialType", null)),
        TutorialType.BADGING_PERMISSION_TUTORIAL.toString().equals(state.getString("tutorialType", null)),
        TutorialType.FYL_TUTORIAL.toString().equals(state.getString("tutorialType", null)),
        state.getBoolean("externalStart", false), DeviceAlexaState.getInstance(),
        DeviceAlexaState.getInstance().getUsabilityActions(activity.getApplicationContext()),
        new DefaultMagazineActions(magazineController, mapCache, originalPageIndex, booksPageIndex),
        new DefaultTutorialActionsNotifier(), R.id.magazine_container, android.R.id.content);

    // Neither constructor registers listeners or the observer; only this factory calls initialize,
    // so an instance built directly receives no tutorial actions or setting changes.
    controller.initialize();
    return controller;
  }

  /**
   * Registers one LauncherTutorialListener per TutorialType with the notifier, then watches the
   * secure badging setting through the application context's ContentResolver.
   */
  private void initialize() {
    // create the listeners and register them
    for (TutorialType type : TutorialType.values()) {
      // Each type gets its own instance, but they all route to the same closeTutorial.
      listeners.put(type, new LauncherTutorialListener());
      notifier.registerListener(type, listeners.get(type));
    }
    // Registration is skipped if no URI comes back for the setting, and then the observer never
    // fires.
    Uri settingUri = Settings.Secure.getUriFor("notification_badging");
    if (settingUri != null) {
      Context appContext = activity.getApplicationContext();
      appContext.getContentResolver().registerContentObserver(settingUri, true, badgingSettingObserver);
    }
  }

  /**
   * Builds each concrete controller from the shared container id, home view id, notifier and
   * magazine actions, then passes them to the constructor below.
   */
  private LauncherTutorialController(
      final Activity activity, final MapCache mapCache,
      final DemoModeManager demoModeManager, final int savedPage,
      final boolean resumeJit, final boolean resumeAlexa,
      final boolean resumeForYou, final boolean resumeGestures,
      final boolean resumeBadgingPermission, final boolean resumeFyl,
      final boolean wasExternalStart,
      final AlexaState alexaState, final AlexaUsabilityActions alexaUsabilityActions,
      final MagazineActions magazineActions, final TutorialActionsNotifier notifier, final int homeViewId,
      final int containerViewId) {
    // The notifier given to the child controllers is the same one this class stores, so actions
    // they report reach the listeners registered in initialize.
    this(
        activity, mapCache, demoModeManager, savedPage, resumeJit, resumeAlexa, resumeForYou, resumeGestures,
        resumeBadgingPermission, resumeFyl, wasExternalStart, alexaUsabilityActions, notifier,
        JitTutorialController.create(activity, containerViewId, magazineActions, homeViewId, notifier),
        AlexaTutorialController.create(
            activity, alexaState, alexaUsabilityActions, containerViewId, homeViewId, mapCache, notifier),
        DaliForYouTutorialController.create(activity, containerViewId, notifier, magazineActions),
        GesturesTutorialController.create(activity, containerViewId, notifier, magazineActions),
        BadgingPermissionTutorialController.create(activity, containerViewId, notifier, magazineActions),
        FylTutorialController.create(activity, containerViewId, notifier), homeViewId);
  }

  /**
   * Accepts ready-made controllers and only assigns fields and builds the badging observer, so
   * registration depends on initialize.
   */
  LauncherTutorialController(
      final Activity activity, final MapCache mapCache, final DemoModeManager demoModeManager, final int savedPage,
      final boolean resumeJit, final boolean resumeAlexa, final boolean resumeForYou, final boolean resumeGestures,
      final boolean resumeBadgingPermission, final boolean resumeFyl,
      final boolean wasExternalStart, final AlexaUsabilityActions alexaUsabilityActions,
      final TutorialActionsNotifier notifier,
      final TutorialController jitTutorialController, final TutorialController alexaTutorialController,
      final TutorialController forYouTutorialController, final TutorialController gesturesTutorialController,
      final TutorialController badgingPermissionTutorialController, final TutorialController fylTutorialController,
      final int homeViewId) {

    this.activity = activity;
    this.mapCache = mapCache;
    this.demoModeManager = demoModeManager;
    this.savedPage = savedPage;
    this.resumeJit = resumeJit;
    this.resumeAlexa = resumeAlexa;
    this.resumeForYou = resumeForYou;
    this.resumeGestures = resumeGestures;
    this.resumeBadgingPermission = resumeBadgingPermission;
    this.resumeFyl = resumeFyl;
    this.wasExternalStart = wasExternalStart;
    this.alexaUsabilityActions = alexaUsabilityActions;
    this.notifier = notifier;
    this.jitTutorialController = jitTutorialController;
    this.alexaTutorialController = alexaTutorialController;
    this.forYouTutorialController = forYouTutorialController;
    this.gesturesTutorialController = gesturesTutorialController;
    this.badgingPermissionTutorialController = badgingPermissionTutorialController;
    this.fylTutorialController = fylTutorialController;
    this.homeViewId = homeViewId;
    // The main-looper Handler makes onChange run on the main thread, the same thread that starts
    // and closes tutorials.
    this.badgingSettingObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
      @Override
      public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        try {
          // getInt without a default throws SettingNotFoundException when the setting is absent;
          // the catch below logs it and leaves the tutorials unchanged.
          int badgingSettingValue = Settings.Secure.getInt(activity.getContentResolver(), "notification_badging");
          ComponentName cn = new ComponentName(activity.getApplicationContext(), LauncherNotificationListenerService.class);
          String flat = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
          // The setting holds flattened component names of enabled listeners; access counts as
          // granted (1) only if that string contains this launcher's listener service, and a null
          // string means 0.
          int notificationAccessSettingValue = (flat != null && flat.contains(cn.flattenToString())) ? 1 : 0;

          // Case: badging was just switched on (1) but the launcher has no notification access (0)
          // and the tutorial has not been triggered yet, so the badging tutorial starts at page 0
          // as an external start.
          if (badgingSettingValue == 1
              && notificationAccessSettingValue == 0
              && !badgingTutorialToggled) {
            startTutorial(TutorialType.BADGING_PERMISSION_TUTORIAL, 0, true);
            if (FireLog.isLoggable(TAG, Log.INFO)) {
              FireLog.i(TAG, "User has toggled notification badging setting, Showing the badging permission tooltip");
            }
            badgingTutorialToggled = true;
          } else if (badgingSettingValue == 0 && badgingPermissionTutorialController.isTutorialActive()) {
            closeTutorial();
          }
          if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "BadgingSetting value changed. Check if we should show user tooltip again");
          }
        } catch (Settings.SettingNotFoundException e) {
          if (FireLog.isLoggable(TAG, Log.WARN)) {
            FireLog.w(TAG, String.format("Notification badging setting not found in System Settings. SettingNotFoundException: %s", e));
          }
        }
      }
    };
  }

  /**
   * Checks for which tutorials need to be started and shows them.
   * @return true if incomplete tutorials were started and none are left queued.
   */
  public boolean startTutorial() {
    // Returns true only from the last step, when at least one incomplete tutorial was started and
    // nothing was left queued. Example: only Alexa is incomplete, so it starts with an empty queue
    // and the result is true; Alexa and Gestures incomplete gives false. Every earlier exit
    // returns false, including the resume and debug paths, even though those do start a tutorial.
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "startTutorial");
    }

    // Don't start tutorials while one is already active
    if (!checkDeviceState()) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, " - didn't pass device state check");
      }
      return false;
    }

    // If a tutorial was saved in the instance state, keep going where we left off
    if (resumeTutorial(savedPage)) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, " - resuming previous tutorial");
      }
      return false;
    }

    // The debug override skips the account and completion checks; JIT starts at savedPage and the
    // other listed types are queued. FYL is not part of this list.
    if (BuildTypeBasedDebugSettings.getInstance().showTutorial()) {
      // Debug settings can force the tutorials to show
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "- tutorials enabled in debug settings, showing JIT, Alexa, Gesture," +
            " and Badging Permission tutorials");
      }
      startAndQueueTutorials(
          TutorialType.JIT_TUTORIAL, savedPage, false, TutorialType.ALEXA_TUTORIAL,
          TutorialType.FOR_YOU_TUTORIAL, TutorialType.GESTURES_TUTORIAL, TutorialType.BADGING_PERMISSION_TUTORIAL);
      return false;
    }

    // Demo mode, unknown demo state or no account id all stop here.
    if (!checkAccount()) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, " - didn't pass account check");
      }
      return false;
    }

    // JIT is not in this list, so it starts only through resume, the debug override or an external
    // start; the argument order sets the display order.
    return startAndQueueIncompleteTutorials(
        alexaTutorialController, forYouTutorialController,
        gesturesTutorialController, badgingPermissionTutorialController, fylTutorialController);
  }

  private boolean startAndQueueIncompleteTutorials(final TutorialController... controllers) {
    // Resetting here lets the badging observer trigger the badging tutorial again after a fresh
    // automatic start.
    badgingTutorialToggled = false;
    List<TutorialType> incompleteTutorials = getIncompleteTutorials(controllers);
    if (incompleteTutorials.isEmpty()) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "All tutorials have been shown, not showing tutorials");
      }
      return false;
    }
    // start the first incomplete and queue up others
    TutorialType toStart = incompleteTutorials.remove(0);
    TutorialType[] toQueue = incompleteTutorials.toArray(new TutorialType[incompleteTutorials.size()]);
    // Only the first tutorial gets savedPage; queued ones later start at page 0 from
    // closeTutorial.
    return startAndQueueTutorials(toStart, savedPage, false, toQueue);
  }

  private List<TutorialType> getIncompleteTutorials(final TutorialController... controllers) {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "getIncompleteTutorials");
    }

    // Keeps the order of the controllers argument.
    List<TutorialType> incomplete = new ArrayList<>();

    for (TutorialController controller : controllers) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Check " + controller.getTutorialType() + ", isCompleted: " + controller.isCompleted());
      }
      // A tutorial counts only if it is not completed and its controller also agrees it should be
      // shown.
      if (!controller.isCompleted() && controller.shouldShowTutorial()) {
        incomplete.add(controller.getTutorialType());
      }
    }

    return incomplete;
  }

  /**
   * Starts the given tutorial from the beginning as an external start.
   * @param tutorialType The type of tutorial that was selected.
   */
  public void startTutorialExternal(final TutorialType tutorialType) {
    // We should show this tutorial from the beginning,
    // so close any active tutorial first
    closeTutorial();
    // Starting at page 0 in external mode makes chooseStartMode call the controller's
    // startTutorialExternal.
    startTutorial(tutorialType, 0, true);
  }

  /**
   * Close the open tutorial. If another tutorial is queued, it will now be displayed.
   */
  public void closeTutorial() {
    // Closes only the first active controller in this fixed order, one per call; closeAllTutorials
    // repeats the call until none is active.
    if (jitTutorialController.isTutorialActive()) {
      jitTutorialController.closeTutorial();
    } else if (alexaTutorialController.isTutorialActive()) {
      alexaTutorialController.closeTutorial();
    } else if (forYouTutorialController.isTutorialActive()) {
      forYouTutorialController.closeTutorial();
    } else if (gesturesTutorialController.isTutorialActive()) {
      gesturesTutorialController.closeTutorial();
    } else if (badgingPermissionTutorialController.isTutorialActive()) {
      badgingPermissionTutorialController.closeTutorial();
    } else if (fylTutorialController.isTutorialActive()) {
      fylTutorialController.closeTutorial();
    }

    // A queued tutorial starts at page 0 in non-external mode, which also resets wasExternalStart.
    if (!queuedTutorials.isEmpty()) {
      // show the next pending tutorial
      startTutorial(queuedTutorials.remove(), 0, false);

    } else {
      // take focus off the tutorial overlay.
      View homeView = activity.findViewById(homeViewId);
      // A missing home view is only logged, and focus stays where it was.
      if (homeView == null) {
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
          FireLog.e(TAG, "closeTutorial - couldn't find home view");
        }
      } else {
        homeView.requestFocus();
      }
    }
  }

  public void closeAllTutorials() {
    // Each pass closes one tutorial, and closeTutorial may start the queue head; if that tutorial
    // reports active, the loop closes it as well, so the queue gets drained.
    while(isTutorialActive()) {
      closeTutorial();
    }
  }

  /**
   * Pauses all tutorials.
   */
  public void pauseTutorial() {
    // Calls pause on every controller, not only the active one.
    jitTutorialController.pauseTutorial();
    alexaTutorialController.pauseTutorial();
    forYouTutorialController.pauseTutorial();
    fylTutorialController.pauseTutorial();
    gesturesTutorialController.pauseTutorial();
    badgingPermissionTutorialController.pauseTutorial();
  }

  /**
   * @return True if any tutorial is active, otherwise false.
   */
  public boolean isTutorialActive() {
    // Short-circuits in the same order that closeTutorial checks the controllers.
    return jitTutorialController.isTutorialActive()
        || alexaTutorialController.isTutorialActive()
        || forYouTutorialController.isTutorialActive()
        || gesturesTutorialController.isTutorialActive()
        || badgingPermissionTutorialController.isTutorialActive()
        || fylTutorialController.isTutorialActive();
  }

  /**
   * Pass state related to the currently active tutorial (if any) to the given bundle.
   * @param outState The bundle to add the tutorial state to.
   */
  public void saveState(final Bundle outState) {
    // Every controller writes into the same bundle; create later reads back "page", "tutorialType"
    // and "externalStart", so those values decide what is resumed.
    jitTutorialController.saveState(outState);
    alexaTutorialController.saveState(outState);
    forYouTutorialController.saveState(outState);
    fylTutorialController.saveState(outState);
    gesturesTutorialController.saveState(outState);
    badgingPermissionTutorialController.saveState(outState);
  }

  /**
   * Releases the listeners, the badging setting observer and all tutorial controllers.
   */
  public void tearDown() {

    // de-register the listeners
    for (TutorialType type : TutorialType.values()) {
      // Deregisters the same instances stored in listeners during initialize.
      notifier.deregisterListener(type, listeners.get(type));
    }
    try {
      // If the observer was already unregistered, the error is logged and the controllers below
      // are still torn down.
      activity.getApplicationContext().getContentResolver().unregisterContentObserver(badgingSettingObserver);
    } catch (IllegalStateException e) {
      if (FireLog.isLoggable(TAG, Log.ERROR)) {
        FireLog.e(TAG, "Badging Setting observer already unregistered IllegalStateException:Error", e);
      }
    }

    jitTutorialController.tearDown();
    alexaTutorialController.tearDown();
    forYouTutorialController.tearDown();
    fylTutorialController.tearDown();
    gesturesTutorialController.tearDown();
    badgingPermissionTutorialController.tearDown();
  }

  /**
   * Resets the completed state of all tutorials
   */
  public void resetState() {
    // Clears completion for every controller, so the next startTutorial treats them as incomplete
    // again, provided shouldShowTutorial agrees.
    jitTutorialController.resetState();
    alexaTutorialController.resetState();
    forYouTutorialController.resetState();
    fylTutorialController.resetState();
    gesturesTutorialController.resetState();
    badgingPermissionTutorialController.resetState();

    // Also clear whether the user has performed an Alexa action.
    alexaUsabilityActions.setUserActionPerformed(false);
  }

  private boolean startAndQueueTutorials(
      final TutorialType startingTutorial, final int page,
      final boolean isExternalStart, final TutorialType... queuedTtls) {
    // The starting tutorial is shown first, then the others are appended; a type already in the
    // queue is not added a second time.
    startTutorial(startingTutorial, page, isExternalStart);
    for (TutorialType ttl : queuedTtls) {
      if (!queuedTutorials.contains(ttl)) {
        queuedTutorials.add(ttl);
      }
    }
    // True means nothing is waiting after the tutorial that was just started.
    return queuedTutorials.isEmpty();
  }

  private void startTutorial(
      final TutorialType tutorialType, final int page, final boolean isExternalStart) {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, String.format(
          "start tutorial with type %s, page %s, and is external %s", tutorialType, page, isExternalStart));
    }
    // Recorded before dispatch so a later resume reuses the same start mode.
    wasExternalStart = isExternalStart;
    switch (tutorialType) {
      case JIT_TUTORIAL:
        chooseStartMode(jitTutorialController, page, isExternalStart);
        break;
      case ALEXA_TUTORIAL:
        chooseStartMode(alexaTutorialController, page, isExternalStart);
        break;
      case FOR_YOU_TUTORIAL:
        chooseStartMode(forYouTutorialController, page, isExternalStart);
        break;
      case FYL_TUTORIAL:
        chooseStartMode(fylTutorialController, page, isExternalStart);
        break;
      case GESTURES_TUTORIAL:
        chooseStartMode(gesturesTutorialController, page, isExternalStart);
        break;
      case BADGING_PERMISSION_TUTORIAL:
        chooseStartMode(badgingPermissionTutorialController, page, isExternalStart);
        break;
      default:
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
          FireLog.e(TAG, String.format("Unexpected TutorialType: %s, tutorial will not start", tutorialType));
        }
    }
  }

  /**
   * If a tutorial is already active, we don't want to start another one.
   * @return true if it is OK to start an unstarted tutorial
   */
  private boolean checkDeviceState() {
    // Stops a new start from stacking a second tutorial on top of a visible one.
    if (isTutorialActive()) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Tutorial is already active, not starting tutorials");
      }
      return false;
    }
    return true;
  }

  /**
   * @return True if the account is ready to be tutorialized
   */
  private boolean checkAccount() {
    // Demo state is tri-state: null means unknown, and it blocks tutorials just like demo mode
    // being on.
    Boolean isDemo = demoModeManager.isDemo();
    if (isDemo == null) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Not sure if demo mode is enabled, not showing tutorials");
      }
      return false;
    }
    if (isDemo) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Demo mode is enabled, not showing tutorials");
      }
      return false;
    }
    // Without an account id, no tutorial is started automatically.
    if (mapCache.getAccountId() == null) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Account not registered, not showing tutorials");
      }
      return false;
    }
    return true;
  }

  private boolean resumeTutorial(final int page) {
    // Only the first true flag in this order is resumed. It is cleared before starting, so a
    // repeated startTutorial call moves on to the normal checks.
    if (resumeJit) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Resuming JIT tutorial");
      }
      resumeJit = false;
      startTutorial(TutorialType.JIT_TUTORIAL, page, wasExternalStart);
    } else if (resumeAlexa) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Resuming Alexa tutorial");
      }
      resumeAlexa = false;
      startTutorial(TutorialType.ALEXA_TUTORIAL, page, wasExternalStart);
    } else if (resumeForYou) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Resuming For You tutorial");
      }
      resumeForYou = false;
      startTutorial(TutorialType.FOR_YOU_TUTORIAL, page, wasExternalStart);
    } else if (resumeGestures) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Resuming Gestures tutorial");
      }
      resumeGestures = false;
      startTutorial(TutorialType.GESTURES_TUTORIAL, page, wasExternalStart);
    } else if (resumeBadgingPermission) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Resuming badging permission tutorial");
      }
      resumeBadgingPermission = false;
      startTutorial(TutorialType.BADGING_PERMISSION_TUTORIAL, page, wasExternalStart);
    } else if (resumeFyl) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Resuming For You Library consolidation tutorial");
      }
      resumeFyl = false;
      startTutorial(TutorialType.FYL_TUTORIAL, page, wasExternalStart);
    } else {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "No tutorial needs to be resumed");
      }
      return false;
    }
    return true;
  }

  private void chooseStartMode(
      final TutorialController controller, final int page, final boolean isExternalStart) {
    // External starts use the controller's external entry point and normal starts use
    // startTutorial, both with the same page.
    if (isExternalStart) {
      controller.startTutorialExternal(page);
    } else {
      controller.startTutorial(page);
    }
  }

  /**
   * Listener for actions that should happen to all tutorials.
   */
  private class LauncherTutorialListener implements TutorialActionsNotifier.Listener {

    @Override
    public void onTutorialAction(final TutorialAction action) {
      // These three actions each close the active tutorial, which also advances the queue; any
      // other action is ignored here.
      switch (action) {
        case EXIT:
        case COMPLETE:
        case CONFIRM_OPT_OUT:
          closeTutorial();
          break;
        default: // do nothing
      }
    }
  }
}
