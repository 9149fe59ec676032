package com.amazon.firecard.deviceagent.dagger;

/**
 * Holder class which allows for the retrieval of a single application component instance.
 */
public class CdaAppComponentHolder {

    private static CdaAppComponent sAppComponent;

    public static synchronized CdaAppComponent getAppComponent() {
        // Returns null before any component is set or after clearAppComponent.
        return sAppComponent;
    }

    public static synchronized void setAppComponent(final CdaAppComponent appComponent) {
        // The first component wins; later calls are ignored until clearAppComponent runs.
        if (sAppComponent == null) {
            sAppComponent = appComponent;
        }
    }

    public static synchronized void clearAppComponent() {
        sAppComponent = null;
    }
}
