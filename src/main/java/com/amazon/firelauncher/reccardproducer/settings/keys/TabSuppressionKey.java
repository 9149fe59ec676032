/*
 * Supplies the fixed entry name that TabSuppressionArcusSettingsStore reads the stored tab
 * suppression JSON from.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

public final class TabSuppressionKey implements Key {

    @Override
    public String value() {
        return "tab_suppression_settings";
    }

}
