// Stand-in for the Alexa locale helper. Without the Alexa service the Alexa locale is the device
// locale, so switching to it only remembers the locale in use, and switching back restores that.
package amazon.alexa.locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class AlexaLocaleHelper {
    private static Locale originalLocale;

    public static synchronized Locale getOriginalLocale(final Context context) {
        if (originalLocale != null) {
            return originalLocale;
        }
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static synchronized void useAlexaLocale(final Activity activity) {
        if (originalLocale == null) {
            originalLocale = activity.getResources().getConfiguration().getLocales().get(0);
        }
    }

    public static synchronized void useOriginalLocale(final Activity activity) {
        if (originalLocale == null) {
            return;
        }
        final Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(originalLocale);
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        originalLocale = null;
    }

    private AlexaLocaleHelper() {
    }
}
