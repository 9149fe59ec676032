package com.amazon.firelauncher.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

import org.json.JSONObject;

/**
 * Utility class for parsing resource IDs stored by name in config files.
 */
public final class ResourceIdParser {

  /** Tag for logging. */
  private static final String TAG = FireLog.getTag(ResourceIdParser.class);

  /**
   * The JSON Key at which the library looks for its resource type identification
   */
  public static final String RESOURCE_TYPE_KEY = "type";
  /**
   * The JSON Key at which the library looks for its resource name
   */
  public static final String RESOURCE_NAME_KEY = "name";

  private ResourceIdParser() {
  }

  /**
   * Get the resource ID for the resource described by {@code resourceSource}. If {@code resourceSource} has no
   * {@code RESOURCE_NAME_KEY} or {@code RESOURCE_TYPE_KEY}, then it is assumed that the value is not a resource, and {@code
   * defaultId} will be returned.
   *
   * If there is no resource in the current package with the identified name and type, then {@code defaultId} will be returned.
   *
   * @param context local context from which to get package info
   * @param resourceSource A JSON object with name and type fields necessary to uniquely identify a resource
   * @param defaultId if no resource ID can be found, what ID to fall back to (may be {@code null})
   * @return an integer resource ID, or {@code defaultId} if unknown resource
   */
  public static Integer getResourceId(final Context context, final JSONObject resourceSource, final Integer defaultId) {
    if (resourceSource == null) {
      return defaultId;
    }

    // read the name/type
    final String name = resourceSource.optString(RESOURCE_NAME_KEY);
    // optString returns an empty string for a missing key, so the check below catches both missing
    // and empty fields.
    final String type = resourceSource.optString(RESOURCE_TYPE_KEY);
    // if there's no id, early out
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
      return defaultId;
    }

    // Names are resolved only within this app's own package.
    final String pkg = context.getPackageName();

    // grab the ID and check it
    final int id = context.getResources().getIdentifier(name, type, pkg);
    // getIdentifier returns 0 when no resource matches the name, type and package.
    if (id <= 0) {
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, String.format("Resource ID %s:%s/%s not found", pkg, type, name));
      }

      return defaultId;
    }

    // The result is boxed so that callers can pass null as defaultId and tell "not found" apart
    // from any real ID.
    return id;
  }
}
