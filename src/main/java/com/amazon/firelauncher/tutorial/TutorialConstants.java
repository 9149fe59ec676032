package com.amazon.firelauncher.tutorial;

/**
 * <p>
 * A list of constants that may be used by classes related to the first-party Tutorials.
 * </p>
 */
public class TutorialConstants {
    /**
     * Holds only static constants; the private constructor blocks instantiation. The int values 0
     * to 3 are stored under the ALEXA_TUTORIAL completion key, for example 3 by
     * TutorialDisabledExternalReceiver.
     */
    private TutorialConstants() { }

    /** Value set for a New User completing the PTT JIT Tutorial before SLWW Alexa versions. */
    public static final int COMPLETED_PTT_TUTORIAL_VERSION = 1;

    /** Value set for a New User completing any Alexa Tutorial after SLWW Alexa versions. */
    public static final int COMPLETED_WW_TUTORIAL_VERSION = 2;

    /** Value for when a tutorial disabled external broadcast is not received */
    public static final int COMPLETED_NONE = 0;

    /** Value for when a tutorial disabled external broadcast is received */
    public static final int ALEXA_TTL_COMPLETED_EXTERNAL = 3;

    /** PFM for United States */
    public static final String PFM_US = "ATVPDKIKX0DER";

    /** SharedPref name for old Tutorial workflow */
    public static final String OLD_COMPLETED_SHARED_PREF_NAME = "ALEXA_TUTORIAL_COMPLETED";

}
