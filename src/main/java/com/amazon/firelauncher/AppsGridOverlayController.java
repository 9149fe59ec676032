/*
 * Adds, removes and looks up overlay views inside one container ViewGroup, acting only on views
 * that are direct children of it.
 */
package com.amazon.firelauncher;

import android.view.View;
import android.view.ViewGroup;

import com.amazon.firelauncher.appsgrid.OverlayController;

class AppsGridOverlayController implements OverlayController {

    private final ViewGroup container;

    AppsGridOverlayController(final ViewGroup container) {
        this.container = container;
    }

    @Override
    public void addView(final View view) {
        // Views without an id are skipped, since removeView and getView can only reach a view by
        // its id.
        if (view != null && view.getId() != View.NO_ID) {
            container.addView(view);
        }
    }

    @Override
    public void removeView(final Integer viewId) {
        final View view = container.findViewById(viewId);
        if (view == null) {
            return;
        }
        // findViewById also searches descendants, so a nested view with a matching id is left in
        // place.
        if (view.getParent() != container) {
            return;
        }
        this.container.removeView(view);
    }

    @Override
    public View getView(final Integer viewId) {
        View view = container.findViewById(viewId);
        if (view == null || view.getParent() != container) {
            return null;
        }
        return view;
    }
}
