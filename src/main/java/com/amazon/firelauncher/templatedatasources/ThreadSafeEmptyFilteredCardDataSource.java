/*
 * Runs EmptyFilteredCardDataSource's init and tearDown on the main thread through Utils.runOnMain,
 * and records in a volatile flag whether any caller has read the data. If a read happened before
 * the deferred init ran and the source has cards afterwards, listeners get a reload from an empty
 * list to the current items, so a reader that queried too early is told of the data.
 */
package com.amazon.firelauncher.templatedatasources;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.utils.Utils;

import java.util.Collections;
import java.util.List;

public class ThreadSafeEmptyFilteredCardDataSource extends EmptyFilteredCardDataSource {
    private static final String TAG = FireLog.getTag(ThreadSafeEmptyFilteredCardDataSource.class);
    private volatile boolean checked;

    /**
     * The constructor does not call init; wrap does, and init only posts doInit to the main
     * thread.
     */
    public static ThreadSafeEmptyFilteredCardDataSource wrap(final DataSource<LauncherCard> cardSource) {
        ThreadSafeEmptyFilteredCardDataSource dataSource = new ThreadSafeEmptyFilteredCardDataSource(cardSource);
        dataSource.init();
        return dataSource;
    }

    public ThreadSafeEmptyFilteredCardDataSource(final DataSource<LauncherCard> cardSource) {
        super(cardSource);
    }

    @Override
    protected void init() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                doInit();
            }
        });
    }

    private void doInit() {
        super.init();
        // The && tests checked before calling getCount, which itself sets checked, so only reads
        // made before this point trigger the notification.
        if (checked && getCount() > 0) {
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "DataSource was checked prior to init — notifying onReloaded");
            }
            notifier.notifyReloaded(this, Collections.<LauncherCard>emptyList(), getItems());
        }
    }

    @Override
    public int getCount() {
        checked = true;
        return super.getCount();
    }

    @Override
    public LauncherCard getItem(final int index) throws IndexOutOfBoundsException {
        checked = true;
        return super.getItem(index);
    }

    @Override
    public List<LauncherCard> getItems() {
        checked = true;
        return super.getItems();
    }

    @Override
    public void tearDown() {
        Utils.runOnMain(new Runnable() {
            @Override
            public void run() {
                ThreadSafeEmptyFilteredCardDataSource.super.tearDown();
            }
        });
    }
}
