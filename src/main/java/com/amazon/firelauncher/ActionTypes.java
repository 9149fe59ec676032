package com.amazon.firelauncher;

/**
 * A collection of known action types strings.
 *
 * Action types strings represent unique action types.
 */
public class ActionTypes {

    /**
     * All action type strings should be assigned from this file for a specific action. This
     * creates only one place to check for all of the action types.
     */

    public static final String PREORDER = "PREORDER";
    /**
     * Each value equals its field name and marks one action type. Keep values unique, and change
     * field and string together, since the string is what gets stored and compared.
     */
    public static final String BUY = "BUY";
    public static final String UNBUY = "UNBUY";
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String CANCEL_DOWNLOAD = "CANCEL_DOWNLOAD";
    public static final String REMOVE_FROM_DEVICE = "REMOVE_FROM_DEVICE";
    public static final String WANT_TO_READ = "WANT_TO_READ";
    public static final String CURR_READING = "CURR_READING";
    public static final String PREV_READ = "PREV_READ";
    public static final String SEE_IN_STORE = "SEE_IN_STORE";
    public static final String AUTHOR_DETAILS = "AUTHOR_DETAILS";
    public static final String LAUNCH = "LAUNCH";
    public static final String VIEW_GOODREADS = "VIEW_GOODREADS";
    public static final String INLINE_PLAY = "INLINE_PLAY";
    public static final String INLINE_PAUSE = "INLINE_PAUSE";
    public static final String REMOVE_FROM_HOME = "REMOVE_FROM_HOME";
    // Special type for noop Actions
    public static final String NONE = "NONE";
    /**
     * Declared after NONE but is an ordinary action type, not a noop.
     */
    public static final String TOGGLE_DETAILS = "TOGGLE_DETAILS";
}
