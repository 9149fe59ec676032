/*
 * Reports the default locale as a consumer context in language_COUNTRY form. If the locale tag is
 * not a plain two-letter language plus two-letter region, it falls back to US English.
 */
package com.amazon.firecard.deviceclient.consumercontext;

import android.util.Log;

import com.amazon.firecard.consumerapi.model.v1.ConsumerContext;
import com.amazon.firecard.consumerapi.model.v1.LocaleContext;
import com.amazon.firecard.utility.FireLog;

import java.util.Locale;
import java.util.regex.Pattern;

public class LocaleContextProvider implements ContextProvider {

    private static final String TAG = FireLog.getTag(LocaleContextProvider.class);
    private static final Pattern LOCALE_PATTERN = Pattern.compile("[a-z]{2}-[A-Z]{2}");
    /**
     * Locale.US gives the tag "en-US", which matches the pattern itself, so the fallback also
     * produces a well-formed "en_US".
     */
    private static final String FALLBACK_LOCALE = Locale.US.toLanguageTag();

    @Override
    public ConsumerContext getContext() {
        String userLocale = Locale.getDefault().toLanguageTag();
        // A tag with a script or variant, such as "zh-Hans-CN", or with no region, such as "fr",
        // fails the match and is replaced.
        if (!LOCALE_PATTERN.matcher(userLocale).matches()) {
            Log.wtf(TAG, "Locale is not well formatted: " + userLocale);
            userLocale = FALLBACK_LOCALE;
        }
        return LocaleContext.builder()
                .locale(userLocale.replace('-', '_')) // Convert to underscore-separated format.
                .build();
    }
}
