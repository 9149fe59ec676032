/*
 * Adapts a MagazineController to the UI-state interface by adding a one-shot UI-initialized
 * listener that forwards the initial page name and drops the page index.
 */
package com.amazon.firelauncher.metrics.drawn;

import com.amazon.firelauncher.magazine.MagazineController;

final class MagazineControllerUiState implements FullyDrawnMetric.MagazineUiState {
    private final MagazineController controller;

    MagazineControllerUiState(MagazineController controller) {
        this.controller = controller;
    }

    @Override
    public void runWhenUiInitialized(final OnUiInitializedCallback callback) {
        controller.addOnUiInitializedListener(new MagazineController.OnUiInitializedListener() {
            @Override
            public void onUiInitialized(String initialPageName, int initialPageIndex) {
                // Removes itself first, so the callback runs at most once even if the controller
                // reports initialization again.
                controller.removeOnUiInitializedListener(this);
                callback.onInitialized(initialPageName);
            }
        });
    }
}
