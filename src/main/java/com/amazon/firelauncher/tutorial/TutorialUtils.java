/*
 * Static helpers that tutorial screens use to put the launcher into a tutorial state and take it
 * back out, to check keyguard and network state, and to report user-action metrics. setupDevice
 * and restoreDevice form a pair. The Suppression that setupDevice returns is handed to
 * restoreDevice along with the same home view id, and both go through one shared keyboard helper
 * to block and restore focus. Each metric method maps a TutorialType to a MetricsComponent and
 * records a UserActionMetric with one sub-event.
 */
package com.amazon.firelauncher.tutorial;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.utils.PopupMenuHandler;
import com.amazon.firelauncher.LauncherApp;
import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.view.AccessibilitySuppressor;
import com.amazon.firemetrics.MetricReporterProvider;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.UserActionMetric;

/**
 * Common tutorial utilities.
 */
public class TutorialUtils {
    private static final String TAG = FireLog.getTag(TutorialUtils.class);
    /**
     * One helper instance is used by both setupDevice and restoreDevice, so blocking and restoring
     * focus go through the same object.
     */
    private static final BluetoothKeyboardHelper BT_KEYBOARD_HELPER = new BluetoothKeyboardHelper();
    /**
     * The private constructor blocks instantiation, since the class is only a holder of static
     * methods.
     */
    private TutorialUtils() {
    }


    /**
     * Returns the device model.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Prepare the device for tutorials. This includes: locking the screen orientation (unless
     * allowOrientationChange), suppressing the accessibility and focus features, and closing
     * all popups.
     * @param allowOrientationChange Whether orientation changes are allowed
     */
    public static AccessibilitySuppressor.Suppression setupDevice(final Activity activity,
            final int homeViewId, final boolean allowOrientationChange) {
        // Lock the orientation during the tutorial.
        if (!allowOrientationChange) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        }

        // Close all currently open popups
        PopupMenuHandler.getInstance().dismissAllRegisteredPopups();

        // By this point the orientation lock and the popup dismissal have already happened, even
        // if the view lookup below fails.
        final View view = activity.findViewById(homeViewId);
        // A missing id or a view that is not a ViewGroup returns null before focus or
        // accessibility is touched. restoreDevice accepts that null suppression.
        if (!(view instanceof ViewGroup)) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "setupDevice - didn't find view for id: " + homeViewId);
            }
            return null;
        }

        // During tutorials, disable focus traversal of home screen UI elements.
        BT_KEYBOARD_HELPER.setDescendantFocusability((ViewGroup) view, ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The returned handle keeps accessibility suppressed until cancel() is called, which
        // restoreDevice does.
        return AccessibilitySuppressor.forActivity(activity).suppressAccessibility(view);
    }

    /**
     * Restore the device after tutorial completion. This includes: unlocking the screen orientation,
     * un-suppressing the accessibility feature and un-suppressing focus traversal.
     */
    public static void restoreDevice(final Activity activity,
            final AccessibilitySuppressor.Suppression accessibilitySuppression, final int homeViewId) {
        // The orientation is reset to UNSPECIFIED even when setupDevice allowed orientation
        // changes, so any orientation the activity had requested earlier is replaced too.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // A null suppression comes from setupDevice when the home view was not found, so there is
        // nothing to cancel.
        if (accessibilitySuppression != null) {
            accessibilitySuppression.cancel();
        }
        // Accessibility is already restored at this point, so a missing view here only skips the
        // focus restore.
        final View view = activity.findViewById(homeViewId);
        if (!(view instanceof ViewGroup)) {
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "restoreDevice - didn't find view for id: " + homeViewId);
            }
            return;
        }

        BT_KEYBOARD_HELPER.restoreDescendantFocusability((ViewGroup) view);
    }
    /**
     * Checks if the screen is locked.
     */
    public static boolean isDeviceLocked(final Context context) {
        final KeyguardManager keyguardManager = (KeyguardManager)
                context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * Checks if the network is connected.
     */
    public static boolean isNetworkConnected(final Context context) {
        // The application context must be a LauncherApp. Any other type fails this cast with a
        // ClassCastException.
        return ((LauncherApp) context.getApplicationContext()).getNetworkState().isConnected();
    }


    /**
     * Record user action.
     */
    public static void recordUserActionMetric(final Context context, final String userAction,
                                              final String subEvent, final TutorialType tutorialType) {
        // An unmapped tutorial type throws IllegalArgumentException from getMetricsComponent. A
        // null type throws NullPointerException from the enum switch.
        String metricComponent = getMetricsComponent(tutorialType).toString();
        final UserActionMetric pageLoadMetric = new UserActionMetric(metricComponent, userAction);
        pageLoadMetric.addSubEvent(subEvent);

        try {
            // Only MetricsValidationException is caught and passed to warnOrDie. Any other
            // exception propagates to the caller.
            MetricReporterProvider.getMetricReporter(context).record(pageLoadMetric);
        } catch (final MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Record user action, formatting the page number into the action name.
     */
    public static void recordUserActionMetricWithPage(final Context context, final String userAction,
                                              final String subEvent, final TutorialType tutorialType,
                                              final int page) {
        String metricComponent = getMetricsComponent(tutorialType).toString();
        // userAction is used as a format pattern. For example, "page_%d_shown" with page 3 gives
        // "page_3_shown", and a pattern with no specifier is left unchanged because String.format
        // ignores extra arguments.
        final UserActionMetric pageLoadMetric =
            new UserActionMetric(metricComponent, String.format(userAction, page));
        pageLoadMetric.addSubEvent(subEvent);

        try {
            MetricReporterProvider.getMetricReporter(context).record(pageLoadMetric);
        } catch (final MetricsValidationException e) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", e);
        }
    }

    /**
     * Maps each of the six listed tutorial types one-to-one onto the MetricsComponent of the same
     * name.
     */
    private static MetricsComponent getMetricsComponent(final TutorialType tutorialType) {
        switch(tutorialType) {
            case JIT_TUTORIAL:
                return MetricsComponent.JIT_TUTORIAL;
            case ALEXA_TUTORIAL:
                return MetricsComponent.ALEXA_TUTORIAL;
            case FOR_YOU_TUTORIAL:
                return MetricsComponent.FOR_YOU_TUTORIAL;
            case GESTURES_TUTORIAL:
                return MetricsComponent.GESTURES_TUTORIAL;
            case BADGING_PERMISSION_TUTORIAL:
                return MetricsComponent.BADGING_PERMISSION_TUTORIAL;
            case FYL_TUTORIAL:
                return MetricsComponent.FYL_TUTORIAL;
            default:
                throw new IllegalArgumentException(String.format("No MetricsComponent known for tutorial type %s", tutorialType));
        }
    }
}
