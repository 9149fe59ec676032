package com.amazon.firelauncher;

import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.List;
import java.util.Map;

/**
 * Loads the cards of the channels in the order the user is most likely to see them: the current
 * page first, then its neighbours, nearest first.
 */
public class OptimizedChannelLoader {

    /**
     * Does the loading of one channel.
     */
    public interface LoadDelegate {
        void loadCards(ContentChannel channel, DataSource<LauncherCard> cardProvider);
    }

    private final LoadDelegate delegate;

    public OptimizedChannelLoader(final LoadDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * @param currentPage the index in {@code pages} of the page shown; out of range values are
     *                    brought to the nearest page.
     * @param pages the channels, in page order
     * @param providers the card providers, by channel target id; channels without one are skipped
     */
    public void load(final int currentPage, final List<ContentChannel> pages,
                     final Map<String, DataSource<LauncherCard>> providers) {
        if (pages.isEmpty() || providers == null) {
            return;
        }
        final int start = Math.max(0, Math.min(currentPage, pages.size() - 1));
        loadPage(pages.get(start), providers);
        for (int distance = 1; distance < pages.size(); distance++) {
            final int before = start - distance;
            final int after = start + distance;
            if (after < pages.size()) {
                loadPage(pages.get(after), providers);
            }
            if (before >= 0) {
                loadPage(pages.get(before), providers);
            }
        }
    }

    private void loadPage(final ContentChannel channel,
                          final Map<String, DataSource<LauncherCard>> providers) {
        final DataSource<LauncherCard> provider = providers.get(channel.getTargetId());
        if (provider != null) {
            delegate.loadCards(channel, provider);
        }
    }
}
