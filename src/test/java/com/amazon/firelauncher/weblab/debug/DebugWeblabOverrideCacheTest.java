package com.amazon.firelauncher.weblab.debug;

import static org.junit.Assert.assertNull;

import android.app.Application;

import com.amazon.firelauncher.weblab.SimpleWeblab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The weblab overrides of debug builds: a stored override applies only while overrides are enabled
 * in the debug settings, which they are not by default.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DebugWeblabOverrideCacheTest {

    @Test
    public void aStoredOverrideIsNotAppliedWhileOverridesAreDisabled() {
        final DebugWeblabOverrideCache cache = DebugWeblabOverrideCache.create(RuntimeEnvironment.getApplication());
        cache.setWeblabTreatment("my_weblab", "T1");

        assertNull(cache.getWeblabTreatment("my_weblab"));
        assertNull(cache.getWeblabTreatment(SimpleWeblab.create("my_weblab")));
        assertNull(cache.getWeblabTreatmentName(SimpleWeblab.create("my_weblab")));
        cache.tearDown();
    }
}
