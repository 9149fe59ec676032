/*
 * Turns tutorial navigation requests into MagazineController calls. It maps arrow patterns to
 * swipes or scrolls, and it picks the page to return to when the tutorial ends. On reset, a device
 * that MapCache reports as a reader tablet goes to a books channel index, which a Callable
 * supplies on demand. Every other device, and any failure to resolve that index, goes back to the
 * position given at construction.
 */
package com.amazon.firelauncher.tutorial;

import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.magazine.MagazineController;
import com.amazon.firelauncher.services.MapCache;

import java.util.concurrent.Callable;

final class DefaultMagazineActions implements MagazineActions {
  private static final String TAG = FireLog.getTag(DefaultMagazineActions.class);
  private final MagazineController magazineController;
  private final MapCache mapCache;
  /**
   * Fallback page index, used by resetMagazine and by getBooksPageIndex when the books index
   * cannot be resolved.
   */
  private final int originalPosition;
  /**
   * Evaluated only when resetMagazine runs on a reader tablet, so the index reflects the channel
   * layout at that moment rather than at construction.
   */
  private final Callable<Integer> booksChannelIndex;

  public DefaultMagazineActions(
      final MagazineController magazineController,
      final MapCache mapCache,
      final int originalPosition,
      final Callable<Integer> booksChannelIndex) {
    this.magazineController = magazineController;
    this.mapCache = mapCache;
    this.originalPosition = originalPosition;
    this.booksChannelIndex = booksChannelIndex;
  }

  /**
   * LTR maps to swipePage(+1) and RTL to swipePage(-1), and both report success unconditionally.
   * UP reports whatever scrollPageUp returns. Any other pattern does nothing and returns false.
   */
  @Override
  public boolean swipePage(final ArrowPattern arrowPattern) {
    switch (arrowPattern) {
      case LTR:
        magazineController.swipePage(+1);
        return true;
      case RTL:
        magazineController.swipePage(-1);
        return true;
      case UP:
        return magazineController.scrollPageUp();
      default:
        return false;
    }
  }

  @Override
  public void goToPage(final int position) {
    // Asking for the page already shown resets it instead; for example, asking for page 2 while on
    // page 2 calls resetPage(2) rather than goToPage(2).
    if (position != magazineController.getCurrentPage()) {
      magazineController.goToPage(position);
    } else {
      magazineController.resetPage(position);
    }
  }

  @Override
  public void resetMagazine() {
    // This only logs; the reader-tablet check below still runs against an uninitialized cache.
    if (!mapCache.deviceAttributes().isInitialized() && FireLog.isLoggable(TAG, Log.DEBUG)) {
      FireLog.d(TAG, "MapCache not initialized when tutorial is finished");
    }
    // The result may be null, and null is treated like false, which sends the magazine to
    // originalPosition.
    Boolean isReaderTablet = mapCache.isReaderTablet();
    if (isReaderTablet != null && isReaderTablet) {
      goToPage(getBooksPageIndex());
    } else {
      goToPage(originalPosition);
    }
  }

  @Override
  public void resetMagazineNavBarListener() {
    magazineController.resetTabBarOnClickListener();
  }

  @Override
  public void goToHome() {
    magazineController.reset();
  }

  @Override
  public int getCurrentPage() {
    return magazineController.getCurrentPage();
  }

  /**
   * A null result or any exception from the Callable yields originalPosition, so this method never
   * returns null and never throws.
   */
  private Integer getBooksPageIndex() {
    Integer booksPageIndex;
    try {
      booksPageIndex = booksChannelIndex.call();
      if (booksPageIndex == null) {
        booksPageIndex = originalPosition;
      }
    } catch (Exception e) {
      if (FireLog.isLoggable(TAG, Log.ERROR)) {
        FireLog.e(TAG, "Exception books page index", e);
      }
      booksPageIndex = originalPosition;
    }
    return booksPageIndex;
  }
}
