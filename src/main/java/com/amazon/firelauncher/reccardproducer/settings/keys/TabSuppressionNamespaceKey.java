/*
 * Supplies the fixed SharedPreferences file name that TabSuppressionArcusSettingsStore opens to
 * read tab suppression settings.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

public class TabSuppressionNamespaceKey implements Key {
    @Override
    public String value() {
        return "com.amazon.firelauncher.reccardproducer.tab_suppression_settings";
    }
}
