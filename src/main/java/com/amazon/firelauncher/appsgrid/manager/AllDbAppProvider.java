/*
 * Supplies every app row stored in the database by delegating to AppDao.loadAll, with no
 * filtering; the DAO must be non-null.
 */
package com.amazon.firelauncher.appsgrid.manager;

import com.amazon.firelauncher.appsgrid.db.AppDao;
import com.amazon.firelauncher.appsgrid.model.App;

import java.util.Collection;
import java.util.Objects;

public class AllDbAppProvider implements AppProvider {

    private final AppDao appDao;

    public AllDbAppProvider(AppDao appDao) {
        this.appDao = Objects.requireNonNull(appDao);
    }

    @Override
    public Collection<App> getApps() {
        return appDao.loadAll();
    }

}
