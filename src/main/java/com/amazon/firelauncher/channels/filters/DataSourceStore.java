/*
 * Holds one data source together with the target string it serves and a priority, which defaults
 * to 100 when none is given. The two static lookups scan a list in order. They return the first
 * store whose target, or whose data source, equals the argument, or null when nothing matches.
 */
package com.amazon.firelauncher.channels.filters;

import com.amazon.firelauncher.templatedatasources.DataSource;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.List;

/**
 * The container class, containing the target string, data source, and priority of that
 * data source.
 */
final class DataSourceStore {
  private final String target;
  private final DataSource<LauncherCard> dataSource;
  private final int priority;

  DataSourceStore(String target, DataSource<LauncherCard> dataSource) {
    this(target, dataSource, 100);
  }

  DataSourceStore(String target, DataSource<LauncherCard> dataSource, int priority) {
    this.target = target;
    this.dataSource = dataSource;
    this.priority = priority;
  }

  String getTarget() {
    return target;
  }

  DataSource<LauncherCard> getDataSource() {
    return dataSource;
  }

  int getPriority() {
    return priority;
  }

  static DataSourceStore getDataSourceStoreFromTarget(
      List<DataSourceStore> dataSources, String target) {
    for (DataSourceStore dataSourceStore : dataSources) {
      // equals is called on each stored target, so every store in the list needs a non-null
      // target; a null argument simply matches nothing.
      if (dataSourceStore.getTarget().equals(target)) {
        return dataSourceStore;
      }
    }
    return null;
  }

  static DataSourceStore getDataSourceStoreFromDataSource(
      List<DataSourceStore> dataSources, DataSource<LauncherCard> dataSource) {
    for (DataSourceStore dataSourceStore : dataSources) {
      // Matching uses the stored data source's equals, and with duplicates only the earliest entry
      // is ever returned.
      if (dataSourceStore.getDataSource().equals(dataSource)) {
        return dataSourceStore;
      }
    }
    return null;
  }
}
