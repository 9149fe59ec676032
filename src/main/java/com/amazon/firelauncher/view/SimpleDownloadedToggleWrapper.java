/*
 * Adapts a DownloadedToggle widget to the DownloadedToggleWrapper interface by forwarding every
 * call straight to the wrapped toggle, keeping no state of its own.
 */
package com.amazon.firelauncher.view;

import amazon.fluid.widget.DownloadedToggle;

/**
 * Simple delegate wrapper.
 */
public final class SimpleDownloadedToggleWrapper implements DownloadedToggleViewModel.DownloadedToggleWrapper
{
    private final DownloadedToggle downloadedToggle;

    /**
     * The wrapper holds this one toggle for its whole lifetime, and each method reads or changes
     * that toggle's state directly.
     */
    public SimpleDownloadedToggleWrapper(final DownloadedToggle downloadedToggle)
    {
        this.downloadedToggle = downloadedToggle;
    }

    @Override
    public boolean isEnabled()
    {
        return downloadedToggle.isEnabled();
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        downloadedToggle.setEnabled(enabled);
    }

    @Override
    public void check(final int checkedButtonId)
    {
        downloadedToggle.check(checkedButtonId);
    }

    @Override
    public boolean isAllChecked()
    {
        // Reports true only when the toggle's checked button id equals the all button's id; any
        // other checked id gives false.
        return downloadedToggle.getCheckedToggleButtonId() == DownloadedToggle.ALL_BUTTON_ID;
    }

    @Override
    public void setOnToggleListener(final DownloadedToggle.OnToggleListener listener)
    {
        downloadedToggle.setOnToggleListener(listener);
    }
}
