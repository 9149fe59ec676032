package com.amazon.firelauncher.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Utility class for parsing serialized strings from a JSON configuration.
 */
public final class RemoteStringsParser {
  /** Tag for logging. */
  private static final String TAG = FireLog.getTag(RemoteStringsParser.class);

  public static final String IS_LOCALIZED_KEY = "is_localized";
  /**
   * Base localization key. If there is no localized string available for the current locale, the value at this key will be used instead.
   */
  public static final String BASE_LOCALIZATION_KEY = "base";

  private RemoteStringsParser() {
  }

  /**
   * Pulls a string from a serialized source. The value at {@code key} in {@code values} may be:
   *
   * <ul>
   * <li>a plain string, which is returned directly;</li>
   * <li>an object of localized strings keyed by locale (see {@link #getLocalizedString});</li>
   * <li>an object naming a string resource through its "name" and "type" fields (see {@link ResourceIdParser}).</li>
   * </ul>
   *
   * @param context the local context
   * @param values A JSON object that contains the strings
   * @param key the configuration file key that the value lives at
   * @param defaultValue the string to use if no string can be found for the key
   * @return a string, or {@code defaultValue} if no string could be discovered.
   */
  public static String getString(final Context context, final JSONObject values, final String key, final String defaultValue) {
    if (values == null) {
      return defaultValue;
    }

    // An object value is read as localized strings or as a resource reference. Any other value is
    // read directly below.
    final JSONObject stringSource = values.optJSONObject(key);

    if (stringSource != null) {
      // Locale keys and "base" win over name/type, so an object holding both resolves to the
      // localized text.
      final String localizedString = getLocalizedString(context, stringSource);
      if (localizedString != null) {
        return localizedString;
      }
      // Reached when no locale key and no "base" matched. An object without name and type falls
      // through to defaultValue.
      final Integer id = ResourceIdParser.getResourceId(context, stringSource, null);

      if (id != null) {
        try {
          return context.getResources().getString(id);
        } catch (final Resources.NotFoundException nfe) {
          if (FireLog.isLoggable(TAG, Log.ERROR)) {
            FireLog.e(TAG, "Could not find string resource " + id, nfe);
          }

          return defaultValue;
        }
      }
    } else {
      // optString coerces non-string values, so a number stored here comes back as its text form.
      final String directString = values.optString(key, null);

      // item exists if the object is not the default of null
      if (directString != null) {
        return directString;
      }

    }

    // Reached when the key is absent, or when the object matched neither a locale nor an existing
    // resource.
    if (FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, String.format("Config entry %s cannot be coerced into a String", key));
    }

    return defaultValue;
  }

  /**
   * Determine the appropriate localized string according to the device's current locale.
   *
   * Example of a localized string object:
   * {@code {
   * "base": "Base String",
   * "es-MX": "Mexican Spanish String",
   * "es": "Generic Spanish String",
   * "zh-CN": "Simplified Chinese String"
   * }}
   *
   * The "base" field indicates what string should be used if there is no string for a given locale. If a client's locale is
   * "es-MX", then this method would return "Mexican Spanish String". But if a client's locale is "es-MV", then "Generic Spanish String" would be
   * returned. If a client's locale is "de-DE" (German), then "Base String" would be returned as a fallback.
   *
   * @param values A JSON object that contains the localized strings
   * @return the localized string, or {@code null} if none matches
   */
  private static String getLocalizedString(final Context context, final JSONObject values) {
    // An object with no keys cannot hold any localized string.
    if ((values.keys() == null) || !values.keys().hasNext()) {
      return null;
    }
    final Locale locale = context.getResources().getConfiguration().locale;
    final String language = locale.getLanguage();

    // Without a language no locale key can be built, and "base" is not consulted either. getString
    // then tries a resource reference instead.
    if (TextUtils.isEmpty(language)) {
      return null;
    }
    // Builds the "language-COUNTRY" key used by the config, e.g. "es-MX" for Spanish in Mexico, or
    // just "es" when the locale has no country.
    final StringBuilder localeLookup = new StringBuilder(language);

    final String country = locale.getCountry();
    if (!TextUtils.isEmpty(country)) {
      localeLookup.append('-').append(country);
    }

    // Falls back from language-country to language to base, and finally to null
    return values.optString(localeLookup.toString(), values.optString(language, values.optString(BASE_LOCALIZATION_KEY, null)));
  }
}
