package com.amazon.firelauncher.templatedatasources;

import java.util.List;

/**
 * Base implementation of {@link com.amazon.firelauncher.templatedatasources.DataSource.DataSourceListener} so that subclasses can
 * override exactly the ones that they want to receive notifications for.
 */
public class DefaultDataSourceListener implements DataSource.DataSourceListener<LauncherCard> {

    /**
     * All four callbacks do nothing, so a subclass overrides only the events it needs and ignores
     * the rest.
     */
    @Override
    public void onReloaded(DataSource<LauncherCard> dataSource, List<LauncherCard> oldData, List<LauncherCard> newData) {

    }

    @Override
    public void onAdded(DataSource<LauncherCard> dataSource, LauncherCard newItem, int position) {

    }

    @Override
    public void onRemoved(DataSource<LauncherCard> dataSource, LauncherCard oldItem, int position) {

    }

    @Override
    public void onUpdated(DataSource<LauncherCard> dataSource, LauncherCard oldItem, LauncherCard newItem, int oldPosition, int newPosition) {

    }
}
