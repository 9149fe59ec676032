/*
 * Holds the content URIs of the launcher's recency provider, one each for asins, up-next updates
 * and app usage; the private constructor prevents instances.
 */
package com.amazon.firehome.recency;

import android.net.Uri;

/**
 * Contract class for {@code android.content.ContentProvider} for firehome-client.
 */
final class RecencyContract {

    static final Uri CONTENT_ASINS_URI =
            Uri.parse("content://com.amazon.firelauncher.recency.provider/asins");

    static final Uri UP_NEXT_ASINS_URI =
            Uri.parse("content://com.amazon.firelauncher.recency.provider/up_next_update");

    static final Uri APP_USAGE_URI =
            Uri.parse("content://com.amazon.firelauncher.recency.provider/app_usage");

    /** Hidden constructor. */
    private RecencyContract() {}
}
