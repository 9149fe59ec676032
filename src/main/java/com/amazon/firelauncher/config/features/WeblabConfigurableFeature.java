/*
 * Combines weblab values with a configurable feature; the nested search-hint variant also exposes
 * hint lookup directly, as RemoteSearchHintCache does.
 */
package com.amazon.firelauncher.config.features;

import com.amazon.firelauncher.config.ConfigurableFeature;
import com.amazon.firelauncher.config.WeblabValues;

public interface WeblabConfigurableFeature<T> extends WeblabValues, ConfigurableFeature<T> {

    /**
     * Weblab-configurable search hint feature.
     */
    interface SearchHintWeblabFeature
            extends WeblabConfigurableFeature<SearchHintConfigAccess>, SearchHintConfigAccess {
    }
}
