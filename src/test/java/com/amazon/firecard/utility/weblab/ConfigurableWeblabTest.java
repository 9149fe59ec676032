package com.amazon.firecard.utility.weblab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigurableWeblabTest {

    @Test
    public void settingGivesWeblabWithDefaults() throws Exception {
        final Weblab weblab = new ConfigurableWeblab(new JSONObject()
                .put("name", "LAUNCHER_WELCOME_123")
                .put("default_treatment", "T1"));

        assertEquals("LAUNCHER_WELCOME_123", weblab.getName());
        assertEquals(Weblab.Treatment.T1, weblab.getDefaultTreatment());
        assertEquals(2, weblab.getTreatmentCount());
        assertNull(weblab.getGate());
    }

    @Test
    public void invalidSettingIsRefusedOnFirstUse() throws Exception {
        for (final JSONObject config : new JSONObject[] {
                new JSONObject().put("gate", "G"),
                new JSONObject().put("name", "W").put("default_treatment", "T9")}) {
            final ConfigurableWeblab weblab = new ConfigurableWeblab(config);
            try {
                weblab.getName();
                fail("accepted " + config);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
