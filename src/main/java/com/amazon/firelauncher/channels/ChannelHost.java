package com.amazon.firelauncher.channels;

/**
 * Looks channels up by the value each one returns from getTargetId, optionally together with a
 * tab.
 */
public interface ChannelHost {

    /**
     * Finds a {@link com.amazon.firelauncher.channels.ContentChannel} with a matching target ID.
     *
     * @param targetId The target ID that a ContentChannel implementation internally uses.
     * @return A {@link com.amazon.firelauncher.channels.ContentChannel} that has a matching targetId
     */
    ContentChannel findChannelByTarget(final String targetId);

    /**
     * Finds a {@link com.amazon.firelauncher.channels.ContentChannel} with a matching target ID
     * together with the tab identified by the given tab ID.
     *
     * @param targetId The target ID that a ContentChannel implementation internally uses.
     * @param tabId The tab Id that an implementation internally uses.
     * @return A {@link ChannelTabTarget} for the matching channel and tab.
     */
    ChannelTabTarget findChannelWithTabByTarget(final String targetId, final String tabId);

}
