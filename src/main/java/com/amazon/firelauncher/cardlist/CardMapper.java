package com.amazon.firelauncher.cardlist;

import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

/** A card data source listener that supports registering info change listeners. */
public interface CardMapper<I> extends DataSource.DataSourceListener<LauncherCard> {
    /**
     * Registered listeners are told of a changed position through onInfoChange.
     */
    void registerListener(InfoChangeListener listener);

    void unregisterListener(InfoChangeListener listener);

    interface InfoChangeListener {
        public void onInfoChange(int position);
    }
}
