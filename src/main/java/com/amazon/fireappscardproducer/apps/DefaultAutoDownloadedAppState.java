/*
 * Tracks whether apps from a fixed set of package names have finished their automatic download,
 * keeping the completed app ids as a string set in private shared preferences. Membership is
 * checked by package name only, while completion is keyed by the full id string, so different
 * activities of one package are tracked separately. Both saveDownloadComplete and
 * isDownloadComplete reject ids outside the set with IllegalArgumentException. The package-private
 * constructor lets the caller supply both the preferences and the package set.
 */
package com.amazon.fireappscardproducer.apps;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.cardproducer.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class DefaultAutoDownloadedAppState implements AutoDownloadedAppState {

  private static final String TAG = FireLog.getTag(DefaultAutoDownloadedAppState.class);

  /**
   * Package names treated as auto-downloaded by every instance built through the Context
   * constructor. getAutoDownloadedPackages returns this same set instance, not a copy.
   */
  private static final Set<String> AUTO_DOWNLOADED_PACKAGES =
      new HashSet<>(Arrays.asList("com.washingtonpost.rainbow"));

  private final SharedPreferences sharedPreferences;
  private final Set<String> autoDownloadedPackages;

  public DefaultAutoDownloadedAppState(Context context) {
    this(
        context.getSharedPreferences("fire_apps_card_producer_prefs", Context.MODE_PRIVATE),
        AUTO_DOWNLOADED_PACKAGES);
  }

  DefaultAutoDownloadedAppState(
      SharedPreferences sharedPreferences, Set<String> packages) {
    this.sharedPreferences = sharedPreferences;
    this.autoDownloadedPackages = packages;
  }

  @Override
  public Set<String> getAutoDownloadedPackages() {
    return autoDownloadedPackages;
  }

  @Override
  public boolean isAutoDownloadedApp(AppId id) {
    // Only the package name is compared, so any activity of a listed package counts as
    // auto-downloaded.
    return autoDownloadedPackages.contains(id.getPackageName());
  }

  @Override
  public void saveDownloadComplete(AppId id) {
    checkIsAutoDownloaded(id);

    // Copy the stored set; the instance returned by SharedPreferences must not be modified.
    Set<String> completedSet =
        new HashSet<>(
            Objects.requireNonNull(
                sharedPreferences.getStringSet("auto_download_complete", new HashSet<>())));
    // A repeated save of an id that is already stored writes nothing to preferences.
    if (!completedSet.contains(id.toString())) {
      completedSet.add(id.toString());
      PreferenceUtils.commit(
          sharedPreferences.edit().putStringSet("auto_download_complete", completedSet));
    }
  }

  @Override
  public boolean isDownloadComplete(AppId id) {
    checkIsAutoDownloaded(id);

    if (isAutoDownloadedApp(id)) {
      Set<String> completedSet =
          Objects.requireNonNull(
              sharedPreferences.getStringSet("auto_download_complete", Collections.emptySet()));
      // Uses the same id string that saveDownloadComplete stores, so a saved id reads back as
      // complete.
      return completedSet.contains(id.toString());
    }

    return false;
  }

  private void checkIsAutoDownloaded(AppId id) {
    if (!isAutoDownloadedApp(id)) {
      throw new IllegalArgumentException(
          String.format("App %s is not auto downloaded", RuntimeUtils.obscure(id)));
    }
  }
}
