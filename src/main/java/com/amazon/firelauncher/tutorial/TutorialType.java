package com.amazon.firelauncher.tutorial;

import android.content.Intent;

/**
 * <p>
 * An enum that identifies the different types of {@link Tutorial} instances currently
 * supported by the system.
 * </p>
 */
public enum TutorialType {
    /**
     * Each constant holds the action that launches it, the broadcast actions sent at begin and
     * end, and its completion key in shared preferences.
     */
    JIT_TUTORIAL("com.amazon.firelauncher.intent.action.TUTORIAL",
            "com.amazon.firelauncher.tutorial.JIT_TUTORIAL_BEGIN",
            "com.amazon.firelauncher.tutorial.JIT_TUTORIAL_END", "TUTORIAL_COMPLETED"),
    /**
     * This completion key holds an int version (see TutorialConstants), unlike JIT's boolean.
     * SharedPreferences throws ClassCastException when a key is read with the wrong type.
     */
    ALEXA_TUTORIAL("com.amazon.firelauncher.intent.action.ALEXA_TUTORIAL",
            "com.amazon.firelauncher.tutorial.ALEXA_TUTORIAL_BEGIN",
            "com.amazon.firelauncher.tutorial.ALEXA_TUTORIAL_END", "ALEXA_TUTORIAL_COMPLETED_VERSION"),
    FOR_YOU_TUTORIAL("com.amazon.firelauncher.intent.action.FOR_YOU_TUTORIAL",
            "com.amazon.firelauncher.tutorial.FOR_YOU_TUTORIAL_BEGIN",
            "com.amazon.firelauncher.tutorial.FOR_YOU_TUTORIAL_END", "FOR_YOU_TUTORIAL_COMPLETED"),
    FYL_TUTORIAL("com.amazon.firelauncher.intent.action.FYL_TUTORIAL",
            "com.amazon.firelauncher.tutorial.FYL_TUTORIAL_BEGIN",
            "com.amazon.firelauncher.tutorial.FYL_TUTORIAL_END", "FYL_TUTORIAL_COMPLETED"),
    GESTURES_TUTORIAL("com.amazon.firelauncher.intent.action.GESTURES_TUTORIAL",
            "com.amazon.firelauncher.tutorial.GESTURES_TUTORIAL_BEGIN",
            "com.amazon.firelauncher.tutorial.GESTURES_TUTORIAL_END", "GESTURES_TUTORIAL_COMPLETED"),
    BADGING_PERMISSION_TUTORIAL("com.amazon.firelauncher.intent.action.BADGING_PERMISSION_TUTORIAL",
            "com.amazon.firelauncher.tutorial.BADGING_PERMISSION_TUTORIAL_BEGIN",
            "com.amazon.firelauncher.tutorial.BADGING_PERMISSION_TUTORIAL_END", "BADGING_PERMISSION_TUTORIAL_COMPLETED");

    private final String intent;
    private final String tutorialBeginIntent;
    private final String tutorialEndIntent;
    /**
     * Keys are used as given; changing one leaves values saved under the old name unread.
     */
    private final String completedSharedPrefName;

    /**
     * Constructs a {@link TutorialType} instance for a given
     * type of {@link Tutorial}.
     *
     * @param intent         the intent associated with the tutorial
     * @param beginIntentStr the intent string to be sent once the tutorial begins
     * @param endIntentStr   the intent string to be sent once the tutorial ends
     * @param completedSet   shared pref var name type
     */
    TutorialType(final String intent, final String beginIntentStr,
                 final String endIntentStr, final String completedSet) {
        this.intent = intent;
        this.tutorialBeginIntent = beginIntentStr;
        this.tutorialEndIntent = endIntentStr;
        this.completedSharedPrefName = completedSet;
    }

    /**
     * @return The intent associated with the {@link Tutorial}.
     */
    public String getIntent() {
        return intent;
    }

    /**
     * @return The intent to be sent when the {@link Tutorial} is started.
     */
    public Intent getTutorialBeginIntent() {
        // Builds a new Intent on each call, so extras added by one caller do not carry over to
        // another.
        return new Intent(tutorialBeginIntent);
    }

    /**
     * @return The intent to be sent when the {@link Tutorial} is ended.
     */
    public Intent getTutorialEndIntent() {
        return new Intent(tutorialEndIntent);
    }

    /**
     * @return The shared prefs mapping string of completion.
     */
    public String getCompletedSharedPrefName() {
        return completedSharedPrefName;
    }

}
