package com.amazon.firelauncher.appsgrid;

import android.view.View;

/**
 * Hosts views in a shared view group; views are looked up and removed by id.
 */
public interface OverlayController {

    /**
     * Views are keyed by the Integer id that removeView takes as well.
     */
    View getView(final Integer id);
    void addView(View view);
    void removeView(Integer id);

    /**
     * Provides the overlay controller instance.
     */
    interface Provider {
        OverlayController getOverlayController();
    }
}
