/*
 * Builds the library's filter set from the content filter and population state in LibraryState and
 * the hidden sections from LibraryRearrangeOrderManager. The constructor registers listeners for
 * all three inputs. Each change funnels into handleStateChange, which rebuilds the set with
 * createFilters. Listeners are notified only if the rebuilt set differs by equality from the
 * cached one. getCardFilters builds and caches the set on its first call.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.channels.LibraryState;
import com.amazon.firelauncher.rearrange.LibraryRearrangeOrderManager;
import com.amazon.firelauncher.templatedatasources.Filterable.Filter;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Library specific filtering strategy. Determines what cards to display based on the content
 * filter (online/offline), the library population state and the hidden library sections.
 */
public class LibraryFilteringStrategy extends BaseFilteringStrategy {

  private static final String TAG = FireLog.getTag(LibraryFilteringStrategy.class);

  /**
   * One shared instance keeps sets built at different times equal in this element.
   */
  private static final Filter<LauncherCard> RECOMMENDATION_CARD_FILTER =
      new RecommendationCardFilter();
  private static final Handler HANDLER = new Handler(Looper.getMainLooper());

  private final LibraryState libraryState;

  private final LibraryRearrangeOrderManager libraryRearrangeOrderManager;

  /**
   * Cached filter set, null until the first getCardFilters call or a detected change, and replaced
   * as a whole.
   */
  private AtomicReference<Set<Filter<LauncherCard>>> filters = new AtomicReference<>();
  /**
   * Only hidden-section changes trigger a rebuild; order changes don't alter which cards pass.
   */
  final LibraryRearrangeOrderManager.LibrarySectionChangeListener librarySectionChangeListener
      = new LibraryRearrangeOrderManager.LibrarySectionChangeListener() {
    @Override
    public void onSectionOrderChanged() {
      // No op for section order change.
    }

    @Override
    public void onHiddenSectionChanged() {
      handleStateChange();
    }
  };

  /**
   * Create a LibraryFilteringStrategy.
   *
   * @param libraryState               the current state of the library
   * @param libraryRearrangeOrderManager the LibraryRearrangeOrderManager containing the library's
   *                                   arrangement
   */
  public LibraryFilteringStrategy(LibraryState libraryState,
                                  LibraryRearrangeOrderManager libraryRearrangeOrderManager) {
    this.libraryState = libraryState;
    this.libraryRearrangeOrderManager = libraryRearrangeOrderManager;
    libraryState.registerContentFilterListener(new LibraryState.ContentFilterListener() {
      @Override
      public void onContentFilterChanged(String newFilter) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(TAG, String.format("Library content filter changed to %s. Evaluating filters", newFilter));
        }
        handleStateChange();
      }
    });
    libraryState.registerPopulationStateListener(new LibraryState.PopulationStateListener() {
      @Override
      public void onStateChange(LibraryState.PopulationState newState) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(TAG, String.format("Library population state changed to %s. Evaluating filters", newState));
        }
        // Population changes are handled on the main looper. Content-filter and hidden-section
        // changes run on the caller's thread.
        HANDLER.post(new Runnable() {
          @Override
          public void run() {
            handleStateChange();
          }
        });
      }
    });
    libraryRearrangeOrderManager.addSectionChangeListener(librarySectionChangeListener);
  }

  @Override
  public Set<Filter<LauncherCard>> getCardFilters(Context context) {
    if (filters.get() == null) {
      // compareAndSet keeps a set already published by a concurrent handleStateChange; the re-read
      // returns whichever won.
      filters.compareAndSet(null, createFilters());
    }
    return filters.get();
  }

  /**
   * Synchronized so two changes cannot interleave the compare and the set.
   */
  private synchronized void handleStateChange() {
    Set<Filter<LauncherCard>> filters = createFilters();
    // Depends on each filter's equals: a HiddenSectionFilter over an equal section list counts as
    // unchanged, and nobody is notified.
    if (Objects.equals(this.filters.get(), filters)) {
      if (FireLog.isLoggable(TAG, Log.INFO)) {
        FireLog.i(TAG, "Filters are unchanged, ignoring library state change");
      }
      return;
    }
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "Filters changed, updating and notifying listeners");
    }
    this.filters.set(filters);
    notifyListeners();
  }

  private Set<Filter<LauncherCard>> createFilters() {
    Set<Filter<LauncherCard>> filters = new HashSet<>();

    // Only "DOWNLOADED" selects offline cards; any other value selects online cards.
    // getContentFilter must not return null.
    if (libraryState.getContentFilter().equals("DOWNLOADED")) {
      filters.add(ConnectionCardFilters.OFFLINE_ONLY);
    } else {
      filters.add(ConnectionCardFilters.ONLINE_ONLY);
    }

    final boolean containsAtLeastOneCard =
        (libraryState.getCurrentPopulationState() != LibraryState.PopulationState.EMPTY);
    // Added for every population state except EMPTY.
    if (containsAtLeastOneCard) {
      filters.add(RECOMMENDATION_CARD_FILTER);
    }
    // A fresh filter on each rebuild, over the list getHiddenSections returns at that moment.
    filters.add(new HiddenSectionFilter(libraryRearrangeOrderManager.getHiddenSections()));

    // Fall back to allowing all cards when no filter applies.
    if (filters.isEmpty()) {
      return Collections.singleton(BasicCardFilters.ALL);
    } else {
      return filters;
    }
  }
}
