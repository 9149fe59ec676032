/*
 * Exercises the feature provider through the application's ContentResolver, so the request goes
 * through the authority lookup rather than a direct provider instance. call() is checked for a
 * listed feature, an unknown feature and an unknown method name, and query() for the string
 * answers "true" and "false". After each test, the cloud client's static instance is cleared so
 * the next Robolectric application can configure it again.
 */
package com.amazon.firelauncher.feature;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The feature provider, reached on its manifest authority, answers from the
 * bundled feature list through both call() and query().
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureContentProviderTest {

    /** The application configures the cloud client once per process; lets the next test's application do it again. */
    @After
    public void resetCloudClientConfiguration() throws Exception {
        final Field field = FireCardServiceClientConfiguration.class.getDeclaredField("instance");
        field.setAccessible(true);
        // The first null is the receiver, which reflection ignores for a static field, and the
        // second is the value stored.
        field.set(null, null);
    }

    private static final Uri URI = Uri.parse("content://com.amazon.firelauncher.feature.featurecontentprovider");

    @Test
    public void answersWhetherAFeatureIsSupported() {
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        final Bundle listed = resolver.call(URI, "isFeatureSupported", "UP_NEXT_ENABLED", null);
        assertTrue(listed.getBoolean("supported"));
        final Bundle unlisted = resolver.call(URI, "isFeatureSupported", "NO_SUCH_FEATURE", null);
        // The default of true makes this fail when the key is missing, so only an explicit false
        // passes.
        assertFalse(unlisted.getBoolean("supported", true));
        // A method name other than "isFeatureSupported" gives a null Bundle, not an empty one.
        assertNull(resolver.call(URI, "otherMethod", "UP_NEXT_ENABLED", null));

        try (Cursor cursor = resolver.query(URI, null, "UP_NEXT_ENABLED", null, null)) {
            assertTrue(cursor.moveToFirst());
            // query() takes the feature name as the selection and answers in a string column, not
            // a boolean.
            assertEquals("true", cursor.getString(cursor.getColumnIndex("Result")));
        }
        try (Cursor cursor = resolver.query(URI, null, "NO_SUCH_FEATURE", null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("false", cursor.getString(cursor.getColumnIndex("Result")));
        }
    }
}
