package com.amazon.firelauncher.templatedatasources;

/**
 * Views inflated ahead of time for the templates of one page. The launcher holds one per page and
 * tears it down with the page; it holds no views.
 */
public class TemplatePreInflater {

    /**
     * Called when the launcher drops the page; no view is held, so nothing is left to drop.
     */
    public void tearDown() {
    }
}
