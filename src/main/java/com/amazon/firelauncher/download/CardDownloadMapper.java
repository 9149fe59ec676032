/*
 * Links cards in the card list to download ids and forwards changes for those ids. processItemInfo
 * pulls an id out of an item's download information. onInfoAdded and onInfoRemoved start and stop
 * tracking that id in DownloadDataManager. When the manager reports a change through
 * onDownloadDataChange, the mapper passes it on with notifyListenersOnInfoChange.
 */
package com.amazon.firelauncher.download;

import android.util.Log;

import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.ManagerDownloadInformation;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardlist.BaseCardMapper;

/**
 * Maps card view items to their download info, to notify listeners when a card's download data changes.
 *
 */
public class CardDownloadMapper extends BaseCardMapper<Long> implements DownloadDataManager.DownloadDataChangedListener {

    private String TAG = FireLog.getTag(CardDownloadMapper.class);

    private final DownloadDataManager downloadDataManager;

    public CardDownloadMapper(DownloadDataManager downloadDataManager) {
        this.downloadDataManager = downloadDataManager;
    }

    @Override
    public void onDownloadDataChange(final long downloadId) {
        if (FireLog.isLoggable(TAG, Log.DEBUG)) {
            FireLog.d(TAG, "Received change update for id:" + downloadId);
        }
        notifyListenersOnInfoChange(downloadId);
    }

    @Override
    protected Long processItemInfo(final ImageItem item) {
        // instanceof is false for null, so items with no download information, or another kind of
        // it, give null instead of an id.
        if (item.getDownloadInformation() instanceof ManagerDownloadInformation) {
            return ((ManagerDownloadInformation)item.getDownloadInformation()).getId();
        }
        return null;
    }

    @Override
    protected void onInfoAdded(final Long info) {
        // Tracking creates a record for the id if needed and asks for progress updates unless the
        // launcher is paused.
        downloadDataManager.trackDownloadId(info,true);
    }

    @Override
    protected void onInfoRemoved(final Long info) {
       // Stops updates for the id but leaves its record in the manager, so its last progress and
       // status stay readable.
       downloadDataManager.trackDownloadId(info,false);
    }

}
