/*
 * Supplies the apps from the package-manager provider plus extra apps named by the strings in
 * systemApps, merged into one set.
 */
package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.appsgrid.model.App;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SuppressionAppProvider extends PackageManagerAppProvider {
    private List<String> systemApps = Collections.emptyList();

    protected SuppressionAppProvider() {
        super(null);
    }

    @Override
    public Collection<App> getApps() {

        /** include the ones we use default PackageManager API for **/
        final Collection<App> apps = new HashSet<>(super.getApps());

        /** add system apps **/
        for (final String systemApp : systemApps) {
            apps.add(toApp(systemApp));
        }

        return apps;
    }

    private App toApp(final String systemApp) {
        // Splits at the first hyphen only, so "a.b-a.b.Main-X" gives package "a.b" and activity
        // "a.b.Main-X"; every entry needs a hyphen, or index 1 does not exist.
        final String[] packageAndActivity = systemApp.split("-", 2);
        return new App(packageAndActivity[0], packageAndActivity[1]);
    }
}
