// Stand-in for the Alexa locale library's log helper: the log tag for a class.
package amazon.alexa.locale.util;

public final class LogUtil {
    private static final int MAX_TAG_LENGTH = 23;

    public static String getTag(final Class<?> clazz) {
        final String name = clazz.getSimpleName();
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    private LogUtil() {
    }
}
