package com.amazon.firelauncher.appsgrid;

import static android.util.Log.DEBUG;
import static android.util.Log.INFO;
import static android.util.Log.WARN;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.view.accessibility.AccessibilityManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.utils.TextToSpeechWrapper;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds a single edit-mode flag and notifies listeners only on real transitions. A repeated start
 * or end is logged and ignored, so listeners see starts and ends alternate.
 */
public class EditModeController {

    public interface EditModeListener {
        void onEditModeStart();
        void onEditModeEnd();
    }

    private static final String TAG = FireLog.getTag(EditModeController.class);

    private String editModeStartTalkBack;
    private String editModeEndTalkBack;

    private AccessibilityManager accessibilityManager = null;
    private TextToSpeechWrapper textToSpeechWrapper = null;
    private TouchExplorationChangeListener touchExplorationChangeListener = null;

    private boolean inEditMode = false;

    /**
     * A copy-on-write set lets listeners be added or removed during a notification loop without
     * ConcurrentModificationException, and without taking this object's lock.
     */
    private final Set<EditModeListener> editModeListeners = new CopyOnWriteArraySet<>();

    private AppsGridAdapter focusedGridAdapter = null;

    /**
     * Init TouchExploration and TextToSpeech for talkback
     * @param context Context of activity
     */
    public void initAccessibility(final Context context) {
        if (FireLog.isLoggable(TAG, DEBUG)) {
            FireLog.d(TAG, "EditModeController initAccessibility");
        }
        // Accessibility
        if (accessibilityManager != null && touchExplorationChangeListener != null) {
            accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationChangeListener);
            touchExplorationChangeListener = null;
        }
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            // The listener from an earlier call is removed above, so only one stays registered.
            touchExplorationChangeListener = new TouchExplorationChangeListener(context);
            accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationChangeListener);

            // Disabling existing TTS.
            if (textToSpeechWrapper != null) {
                // The previous engine is shut down before it is replaced, so it is not left
                // running.
                textToSpeechWrapper.shutdown();
            }

            // Init text to speech
            textToSpeechWrapper = accessibilityManager.isTouchExplorationEnabled() ? new TextToSpeechWrapper(context) : null;
        }

        editModeStartTalkBack = context.getResources().getString(R.string.appsgrid_edit_mode_start);
        editModeEndTalkBack = context.getResources().getString(R.string.appsgrid_edit_mode_end);
    }

    /**
     * Start Edit Mode and notify the listeners.
     */
    public synchronized void startEditMode() {
        if (inEditMode) {
            if (FireLog.isLoggable(TAG, WARN)) {
                FireLog.w(TAG, "AppsGrid already in EditMode.");
            }
            return;
        }

        if (FireLog.isLoggable(TAG, INFO)) {
            FireLog.i(TAG, "Starting edit mode.");
        }

        // The flag changes before speech and callbacks run, so listeners that call isEditMode()
        // see the new state.
        inEditMode = true;

        if (isSpeakEnabled()) {
            // QUEUE_ADD places the announcement after any speech already queued instead of
            // interrupting it.
            textToSpeechWrapper.speak(editModeStartTalkBack, TextToSpeech.QUEUE_ADD, null, "EDITMODE_START_TTS_REQUEST_ID");
        }

        // Notify listeners
        for(EditModeListener editModeListener : editModeListeners) {
            editModeListener.onEditModeStart();
        }
    }

    /**
     * Exit the current Edit Mode in Apps Grid and notify the listeners.
     */
    public synchronized void endEditMode() {
        if (!inEditMode) {
            if (FireLog.isLoggable(TAG, WARN)) {
                FireLog.w(TAG, "AppsGrid not in EditMode, exit not applicable.");
            }
            return;
        }

        if (FireLog.isLoggable(TAG, INFO)) {
            FireLog.i(TAG, "Ending edit mode.");
        }

        inEditMode = false;

        if (isSpeakEnabled()) {
            textToSpeechWrapper.speak(editModeEndTalkBack, TextToSpeech.QUEUE_ADD, null, "EDITMODE_END_TTS_REQUEST_ID");
        }

        // Notify listeners
        for(EditModeListener editModeListener : editModeListeners) {
            editModeListener.onEditModeEnd();
        }
    }

    /**
     * Checks whether the edit mode is active
     * @return boolean - true if active, false otherwise
     */
    public synchronized boolean isEditMode() {
        return inEditMode;
    }

    /**
     * Add a listener to be notified when the EditMode is entered or exited.
     * @param editModeListener object registered to receiver edit mode events
     */
    public void addEditModeListener(final EditModeListener editModeListener) {
        editModeListeners.add(editModeListener);
    }

    /**
     * Remove the listener previously addad by addEditModeListener.
     * @param editModeListener object de-registered from receiver edit mode events
     */
    public void removeEditModeListener(final EditModeListener editModeListener) {
        editModeListeners.remove(editModeListener);
    }

    /**
     * Updates the currently focused AppsGridAdapter and notifies other adapters of grid focus
     * status for accessibility
     * @param appsGridAdapter
     */
    public void updateAndNotifyFocusedAdapter(AppsGridAdapter appsGridAdapter) {

        // Notify other adapter that they lost focus for accessibility purpose
        if (FireLog.isLoggable(TAG, DEBUG)) {
            FireLog.d(TAG, "Inside updateAndNotifyFocusedAdapter");
        }
        // Only a different, previously focused adapter loses focus. Passing the same adapter again
        // just refreshes it. Passing null clears focus on the old adapter and leaves none focused.
        if (focusedGridAdapter != null && !focusedGridAdapter.equals(appsGridAdapter)) {
            focusedGridAdapter.setGridFocus(false);
            focusedGridAdapter.notifyDataSetChanged();
        }

        // Update appsGrid adapter
        focusedGridAdapter = appsGridAdapter;
        if (appsGridAdapter != null) {
            appsGridAdapter.setGridFocus(true);
            focusedGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @return true only if talkback + tts is enabled
     */
    private boolean isSpeakEnabled() {
        // Speech needs touch exploration to be on and the wrapper to have finished initializing.
        // An announcement made before then is skipped, not deferred.
        return accessibilityManager != null &&
                accessibilityManager.isTouchExplorationEnabled() &&
                textToSpeechWrapper != null &&
                textToSpeechWrapper.isInitialized();
    }

    /**
     * Change listener which delegates to the TextToSpeechWrapper
     */
    private class TouchExplorationChangeListener implements AccessibilityManager.TouchExplorationStateChangeListener {
        private final Context context;

        public TouchExplorationChangeListener(final Context context) {
            this.context = context;
        }

        @Override
        public void onTouchExplorationStateChanged(boolean exploring) {
            if (exploring) {
                if (FireLog.isLoggable(TAG, DEBUG)) {
                    FireLog.d(TAG, "touch exploration state enabled");
                }
                // An existing wrapper is kept. A new one is created only when none exists.
                if (textToSpeechWrapper == null) {
                    textToSpeechWrapper = new TextToSpeechWrapper(context);
                }
            } else {
                if (FireLog.isLoggable(TAG, DEBUG)) {
                    FireLog.d(TAG, "touch exploration state disabled");
                }
                if (textToSpeechWrapper != null) {
                    // Setting the field to null after shutdown lets a later enable create a fresh
                    // wrapper.
                    textToSpeechWrapper.shutdown();
                    textToSpeechWrapper = null;
                }
            }
        }
    }

}
