/*
 * Returns the stored apps minus any app that has at least one hidden item link. It builds its own
 * AppDao and ItemLinkDao over the given open helper. It reads the app table and each app's links
 * inside one transaction on the readable database, so both reads see the same state.
 */
package com.amazon.firelauncher.appsgrid.manager;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.db.ItemLinkDao;
import com.amazon.firelauncher.appsgrid.db.orm.DbOpenHelper;
import com.amazon.firelauncher.appsgrid.model.App;
import com.amazon.firelauncher.appsgrid.model.ItemLink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class AllDbUnHiddenAppProvider implements AppProvider {
    private static final String TAG = FireLog.getTag(AllDbUnHiddenAppProvider.class);

    private final AppDao appDao;
    private final ItemLinkDao linkDao;
    private final DbOpenHelper dbOpenHelper;

    public AllDbUnHiddenAppProvider(final DbOpenHelper dbOpenHelper) {
        Objects.requireNonNull(dbOpenHelper);
        appDao = new AppDao(dbOpenHelper);
        linkDao = new ItemLinkDao(dbOpenHelper);
        this.dbOpenHelper = dbOpenHelper;
    }

    @Override
    public Collection<App> getApps() {
        final Collection<App> unHiddenApps = new ArrayList<>();
        // Opened before the try block, so a failure to open leaves no transaction to end.
        final SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        try {
            db.beginTransaction();
            final Collection<App> apps = appDao.loadAll(db);
            // Starts from the full list and removes apps, rather than building a list of the
            // visible ones. For example, for an app with one visible link and one hidden link, the
            // hidden link removes it. A second hidden link finds nothing left to remove.
            unHiddenApps.addAll(apps);
            for (final App app : apps) {
                for (final ItemLink link : linkDao.findByAppId(db, app.databaseId.longValue())) {
                    if (link.isHidden) {
                        unHiddenApps.remove(app);
                    }
                }
            }

            // An exception from either DAO skips this, so the transaction ends unsuccessful. Only
            // reads were made, so nothing is lost.
            db.setTransactionSuccessful();
            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Transaction is successful");
            }
        } finally {
            db.endTransaction();
        }
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Finish getting apps from AllDbUnHiddenAppProvider");
        }

        return unHiddenApps;
    }
}
