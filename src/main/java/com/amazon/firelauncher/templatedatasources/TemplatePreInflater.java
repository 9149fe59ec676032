package com.amazon.firelauncher.templatedatasources;

import android.view.View;

import androidx.collection.SimpleArrayMap;

import java.util.List;

/**
 * Holds views inflated ahead of time for the templates of one page, keyed by template id, so the
 * page can bind them without inflating on first display.
 */
public class TemplatePreInflater {
    private final SimpleArrayMap<Integer, List<View>> preInflatedViews = new SimpleArrayMap<>();

    /**
     * Drops every view held, so they can be collected with the page.
     */
    public void tearDown() {
        synchronized (preInflatedViews) {
            preInflatedViews.clear();
        }
    }
}
