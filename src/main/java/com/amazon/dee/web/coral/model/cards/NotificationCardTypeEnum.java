/*
 * Holds the notification card type names as String constants and returns them, in declaration
 * order, through values(); the class cannot be instantiated.
 */
package com.amazon.dee.web.coral.model.cards;

public class NotificationCardTypeEnum {

    public static final String NONREPEATING_ALARM = "NONREPEATING_ALARM";

    public static final String REPEATING_ALARM = "REPEATING_ALARM";

    public static final String TIMER = "TIMER";

    public static final String REMINDER = "REMINDER";

    public static final String SLEEP_TIMER = "SLEEP_TIMER";

    public static final String NONREPEATING_MUSIC_ALARM = "NONREPEATING_MUSIC_ALARM";

    public static final String REPEATING_MUSIC_ALARM = "REPEATING_MUSIC_ALARM";

    /**
     * Lists all seven constants so that values() can hand them back as one array.
     */
    private static final String[] values = {
            NONREPEATING_ALARM,
            REPEATING_ALARM,
            TIMER,
            REMINDER,
            SLEEP_TIMER,
            NONREPEATING_MUSIC_ALARM,
            REPEATING_MUSIC_ALARM
    };

    /**
     * Throwing here means even a reflective call to this constructor fails, so the class stays a
     * holder of constants only.
     */
    private NotificationCardTypeEnum() {
        throw new UnsupportedOperationException();
    }

    public static String[] values() {
        return values;
    }
}
