package com.amazon.firelauncher.utils;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.Wrapper;
import com.amazon.firecard.view.widget.CompactingLayoutManager;
import com.amazon.firelauncher.view.FixedViewAdapter;

public final class RecyclerViewUtils {

  private static final String TAG = FireLog.getTag(RecyclerViewUtils.class);
  private static final boolean LOGW = FireLog.isLoggable(TAG, Log.WARN);

  /**
   * One scratch array is kept per span count and handed to StaggeredGridLayoutManager to fill, so
   * repeated lookups do not allocate. Every lookup overwrites its contents, so read a result
   * before the next lookup with the same span count.
   */
  private static final SparseArray<int[]> SPAN_CACHE = new SparseArray<>();

  /**
   * Calculates the real position of {@code child} in {@code parent}.
   * @param child the child element
   * @param parent the parent element
   * @return {@code -1} if no real position is found, the position otherwise.
   */
  public static int getRealPosition(final View child, final RecyclerView parent) {
    // Stays -1 when the child is not a direct child of parent or has no RecyclerView layout
    // params.
    int result = -1;
    final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
    if (child.getParent() == parent && layoutParams instanceof RecyclerView.LayoutParams) {
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layoutParams;
      // A removed item no longer has an adapter position, so its layout position is the only index
      // still available for it.
      if (params.isItemRemoved()) {
        result = parent.getChildLayoutPosition(child);
      } else {
        result = parent.getChildAdapterPosition(child);
      }
    }

    return result;
  }

  /**
   * Performs a scroll on the relevant layout manager to move to a particular position.
   * @param rv the recyclerview
   * @param position the target position
   * @param offset the offset in the scroll direction
   */
  public static void scrollToPositionWithOffset(final RecyclerView rv, final int position, final int offset) {
    final RecyclerView.LayoutManager lm = rv.getLayoutManager();
    // Any other layout manager, or none, leaves the scroll position unchanged.
    if (lm instanceof LinearLayoutManager) {
      ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, offset);
    } else if (lm instanceof StaggeredGridLayoutManager) {
      ((StaggeredGridLayoutManager) lm).scrollToPositionWithOffset(position, offset);
    }
  }

  /**
   * Return the first visible position of a {@link RecyclerView}, handling all the usual abstractions.
   * @param recyclerView the {@link RecyclerView}
   * @return {@code -1} if no position found, the position otherwise
   */
  public static int findFirstVisiblePosition(final RecyclerView recyclerView) {
    return findFirstVisiblePosition(recyclerView, false);
  }

  /**
   * Return the first visible position of a {@link RecyclerView}, handling all the usual abstractions. If {@code
   * excludeFixedViews} is {@code true}, then we assume the regular adapter is wrapped by a
   * {@link FixedViewAdapter}, and we don't count any {@link FixedViewAdapter} positions.
   * @param recyclerView the {@link RecyclerView}
   * @param excludeFixedViews whether to exclude {@link FixedViewAdapter} views from the position
   * @return {@code -1} if no position found, the position otherwise
   */
  public static int findFirstVisiblePosition(final RecyclerView recyclerView, final boolean excludeFixedViews) {
    int result = RecyclerView.NO_POSITION;

    final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
    if (lm instanceof LinearLayoutManager) {
      result = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
    } else if (lm instanceof StaggeredGridLayoutManager) {
      try {
        final StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;

        // Each span reports its own first visible item, and the overall first is the smallest of
        // them.
        final int[] firstItems = sglm.findFirstVisibleItemPositions(getCachedSpans(sglm.getSpanCount()));
        if (firstItems != null && firstItems.length > 0) {
          // Spans reporting NO_POSITION (-1) are skipped. When every span reports -1, the result
          // is -1.
          result = minOf(firstItems);
        }
      } catch (final NullPointerException npe) {
        if (LOGW) {
          FireLog.w(TAG, "NullPointerException suppressed, findFirstVisiblePositions() called before being laid out", npe);
        }
      }
    } else if (lm instanceof CompactingLayoutManager) {
      result = ((CompactingLayoutManager) lm).findFirstVisibleItemPosition();
    } else {
      RuntimeUtils.warnOrDie(TAG, "Don't know how to find first visible position from " + lm);
    }

    // The forward skip works on raw positions, which include fixed views, and only then is the
    // result mapped to a regular adapter index. Example: with fixed views at raw 0 and 1 and raw
    // positions 0 to 5 visible, the skip yields raw 2, which is then mapped.
    return excludeFixedViews ? correctForFixedViews(recyclerView, findSubsequentNonFixedViewPosition(recyclerView, result)) : result;
  }

  /**
   * Return the first completely visible position of a {@link RecyclerView}, handling all the usual abstractions.
   * @param recyclerView the {@link RecyclerView}
   * @return {@code -1} if no position found, the position otherwise
   */
  public static int findFirstCompletelyVisiblePosition(final RecyclerView recyclerView) {
    final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
    if (lm instanceof LinearLayoutManager) {
      return ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition();
    } else if (lm instanceof StaggeredGridLayoutManager) {
      try {
        final StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;

        final int[] firstItems = sglm.findFirstCompletelyVisibleItemPositions(getCachedSpans(sglm.getSpanCount()));
        if (firstItems != null && firstItems.length > 0) {
          return minOf(firstItems);
        }
      } catch (final NullPointerException npe) {
        if (LOGW) {
          FireLog.w(TAG, "NullPointerException suppressed, findFirstCompletelyVisiblePositions() called before being laid out", npe);
        }
      }

      // Also reached when the span array is empty or the lookup threw.
      return RecyclerView.NO_POSITION;
    } else if (lm instanceof CompactingLayoutManager) {
      return ((CompactingLayoutManager) lm).findFirstVisibleItemPosition();
    } else {
      RuntimeUtils.warnOrDie(TAG, "Don't know how to find first completely visible position from " + lm);
      return RecyclerView.NO_POSITION;
    }
  }

  /**
   * Return the last completely visible position of a {@link RecyclerView}, handling all the usual abstractions.
   * @param recyclerView the {@link RecyclerView}
   * @return {@code -1} if no position found, the position otherwise
   */
  public static int findLastCompletelyVisiblePosition(final RecyclerView recyclerView) {
    final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
    // Only linear and compacting managers are handled here. A StaggeredGridLayoutManager takes the
    // warning path and yields NO_POSITION.
    if (lm instanceof LinearLayoutManager) {
      return ((LinearLayoutManager) lm).findLastCompletelyVisibleItemPosition();
    } else if (lm instanceof CompactingLayoutManager) {
      return ((CompactingLayoutManager) lm).findLastVisibleItemPosition();
    } else {
      RuntimeUtils.warnOrDie(TAG, "Don't know how to find last completely visible position from " + lm);
      return RecyclerView.NO_POSITION;
    }
  }

  /**
   * Return the last visible position of a {@link RecyclerView}, handling all the usual abstractions.
   * @param recyclerView the {@link RecyclerView}
   * @return {@code -1} if no position found, the position otherwise
   */
  public static int findLastVisiblePosition(final RecyclerView recyclerView) {
    return findLastVisiblePosition(recyclerView, false);
  }

  /**
   * Return the last visible position of a {@link RecyclerView}, handling all the usual abstractions. If {@code
   * excludeFixedViews} is {@code true}, then we assume the regular adapter is wrapped by a {@link FixedViewAdapter}, and
   * we don't count any {@link FixedViewAdapter} positions.
   * @param recyclerView the {@link RecyclerView}
   * @param excludeFixedViews whether to exclude {@link FixedViewAdapter} views from the last position
   * @return {@code -1} if no position found, the position otherwise
   */
  public static int findLastVisiblePosition(final RecyclerView recyclerView, final boolean excludeFixedViews) {
    int result = -1;

    final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
    if (lm instanceof LinearLayoutManager) {
      result = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
    } else if (lm instanceof StaggeredGridLayoutManager) {
      try {
        final StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;

        final int[] lastItems = sglm.findLastVisibleItemPositions(getCachedSpans(sglm.getSpanCount()));
        if (lastItems != null && lastItems.length > 0) {
          // Not clamped. A span reporting -1 only matters when all spans do, and then the result
          // is -1.
          result = maxOf(lastItems);
        }
      } catch (final NullPointerException npe) {
        if (LOGW) {
          FireLog.w(TAG, "NullPointerException suppressed, findLastVisiblePositions() called before being laid out", npe);
        }
      }
    } else if (lm instanceof CompactingLayoutManager) {
      result = ((CompactingLayoutManager) lm).findLastVisibleItemPosition();
    } else {
      RuntimeUtils.warnOrDie(TAG, "Don't know how to find last visible position from " + lm);
    }

    // Mirrors the first-position case: step backward over fixed views on raw positions, then map
    // the result to an adapter index.
    return excludeFixedViews ? correctForFixedViews(recyclerView, findPrecedingNonFixedViewPosition(recyclerView, result)) : result;
  }

  /**
   * Corrects the accepted RecyclerView position for the presence of fixed views. If the adapter is not a
   * {@link FixedViewAdapter} then the input is returned.
   * @param recyclerView the RecyclerView
   * @param recyclerPosition the position in the FixedViewAdapter
   * @return the position in the regular adapter, or recyclerPosition if not a fixed view adapter
   */
  private static int correctForFixedViews(final RecyclerView recyclerView, final int recyclerPosition) {
    final FixedViewAdapter fwa = Wrapper.Unwrapper.unwrap(FixedViewAdapter.class, recyclerView.getAdapter());

    return fwa != null ? fwa.getAdapterIndex(recyclerPosition) : recyclerPosition;
  }

  /**
   * Given a position in the {@link FixedViewAdapter}, return the {@link FixedViewAdapter} position of the next
   * non-fixed item in the list. If {@code recyclerPosition} is not a fixed view, it is returned.
   * @param recyclerView the RecyclerView
   * @param recyclerPosition the position in the FixedViewAdapter, or any position if not a {@link FixedViewAdapter}
   * @return the FixedViewAdapter position of the next non fixed view, -1 if there aren't any, or recyclerPosition if not
   * a {@link FixedViewAdapter}
   */
  private static int findSubsequentNonFixedViewPosition(final RecyclerView recyclerView, final int recyclerPosition) {
    int correctedPosition = recyclerPosition;

    final FixedViewAdapter fwa = Wrapper.Unwrapper.unwrap(FixedViewAdapter.class, recyclerView.getAdapter());
    if (fwa == null) {
      return correctedPosition;
    }

    // This must be the raw position. Passing true would compare against an adapter index and mix
    // the two numbering schemes.
    final int lastViewPosition = findLastVisiblePosition(recyclerView, false); // explicitly want the raw position including the
                                                                               // fixed views
    while (correctedPosition <= lastViewPosition && fwa.isFixedViewAdapterIndex(correctedPosition)) {
      correctedPosition++;
    }

    return correctedPosition > lastViewPosition ? -1 : correctedPosition;
  }

  /**
   * Given a position in the {@link FixedViewAdapter}, return the {@link FixedViewAdapter} position of the previous
   * non-fixed item in the list. If {@code recyclerPosition} is not a fixed view, it is returned.
   * @param recyclerView the RecyclerView
   * @param recyclerPosition the position in the FixedViewAdapter, or any position if not a {@link FixedViewAdapter}
   * @return the FixedViewAdapter position of the previous non fixed view, -1 if there aren't any, or recyclerPosition
   * if not a {@link FixedViewAdapter}
   */
  private static int findPrecedingNonFixedViewPosition(final RecyclerView recyclerView, final int recyclerPosition) {
    int correctedPosition = recyclerPosition;

    final FixedViewAdapter fwa = Wrapper.Unwrapper.unwrap(FixedViewAdapter.class, recyclerView.getAdapter());
    if (fwa == null) {
      return correctedPosition;
    }

    // Stops at -1 when every position from recyclerPosition down to 0 is fixed.
    while (correctedPosition >= 0 && fwa.isFixedViewAdapterIndex(correctedPosition)) {
      correctedPosition--;
    }

    return correctedPosition;
  }

  /**
   * Creates the array for a span count on first use and keeps it. Entries are never removed.
   */
  private static int[] getCachedSpans(final int spanCount) {
    int[] spans = SPAN_CACHE.get(spanCount);
    if (spans == null) {
      spans = new int[spanCount];
      SPAN_CACHE.put(spanCount, spans);
    }
    return spans;
  }

  /**
   * Returns 0 for a null or empty array. The callers above already check for both before calling.
   * Elements that are NO_POSITION (-1) are skipped; when every element is, the result is -1.
   */
  private static int minOf(final int[] array) {
    if (array != null) {
      final int length = array.length;

      if (length > 0) {
        int min = array[0];
        for (int i = 1; i < length; ++i) {
          final int v = array[i];
          if (v >= 0 && (min < 0 || v < min)) {
            min = v;
          }
        }

        return min;
      }
    }

    return 0;
  }

  /**
   * Same contract as minOf, returning the largest element.
   */
  private static int maxOf(final int[] array) {
    if (array != null) {
      final int length = array.length;

      if (length > 0) {
        int max = array[0];
        for (int i = 1; i < length; ++i) {
          final int v = array[i];
          if (v > max) {
            max = v;
          }
        }

        return max;
      }
    }

    return 0;
  }

  private RecyclerViewUtils() {
  }
}
