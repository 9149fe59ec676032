/*
 * Looks up hint text per search target and reports whether a target has a hint configured.
 */
package com.amazon.firelauncher.config.features;

import android.content.Context;

public interface SearchHintConfigAccess {
    String searchHint(final Context context, final String searchTarget);
    boolean isHintSet(final String searchTarget);
}
