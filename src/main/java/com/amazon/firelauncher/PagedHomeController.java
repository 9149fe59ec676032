/*
 * Runs a horizontally paged home screen on an EnhancedViewPager whose pages come from a
 * PageAdapter built over an AdapterRegistry of PageSpec entries. After the pager's first layout a
 * ScrollDispatcher is created. It watches pager scroll, state and child changes, records which
 * pages are visible and each page's own scroll, and passes these to per-fragment page and settle
 * listeners, to transition scroll sources and to the overridable onNavigate, onNavigationEnding
 * and onNavigationEnd hooks. goToPage, swipePage and scrollPage drive the pager or the current
 * page from code. QuickDraw is turned on for pages skipped by a jump and turned off again when the
 * pager goes idle. The navigation and QuickDraw methods read pageAdapter, so setAdapterRegistry
 * must run before they are used.
 */
package com.amazon.firelauncher;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.amazon.firecard.utility.ArraySet;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.ScrollObservable.OnScrollListener;
import com.amazon.firelauncher.appsgrid.EditModeController;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.channels.ContentChannels;
import com.amazon.firelauncher.images.MagazineImageMemoryManager;
import com.amazon.firelauncher.utils.Systrace;
import com.amazon.firelauncher.view.AdapterRegistry;
import com.amazon.firelauncher.view.EnhancedViewPager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Subclasses supply the pager layout through mainView and override the navigation hooks at the end
 * of the class; all page data flows through setAdapterRegistry.
 */
public abstract class PagedHomeController extends Controller implements EditModeController.EditModeListener {

  public interface PageFragmentFactory {
    Fragment newInstance();
  }

  /**
   * Each page is described by its position, a name that indexOfPage can match, a factory for its
   * fragment, a QuickDraw toggle and a background type.
   */
  public interface PageSpec {
    interface QuickDrawEnabler {
      void enableQuickDraw(Fragment fragment, boolean enable);
    }

    int getPagePosition();

    String getName();

    PageFragmentFactory getPageFragmentFactory();

    QuickDrawEnabler getQuickDrawEnabler();

    ContentChannel.BackgroundType getBackgroundType();
  }

  /**
   * Fired from the ScrollDispatcher's onPageSelected, so listeners hear nothing until the pager
   * has been laid out once.
   */
  public interface PageSelectedListener {
    void onPageSelected(final PageSpec pageSpec);
  }

  private static final String TAG = FireLog.getTag(PagedHomeController.class);
  /**
   * Shared by swipePage and scrollPage to turn evenly spaced steps into an ease-in, ease-out
   * movement.
   */
  private static final Interpolator SCROLL_INTERPOLATOR = new AccelerateDecelerateInterpolator();

  /**
   * At most one listener per fragment; registering again for the same fragment replaces the
   * earlier one. A listener is called when the ScrollObservable inside that fragment's view
   * reports a scroll.
   */
  private final SimpleArrayMap<Fragment, ScrollObservable.OnScrollListener> pageScrollListeners = new SimpleArrayMap<>();
  /**
   * Keyed like pageScrollListeners. A listener gets state changes from two sources: the pager's
   * own drag, settle and idle changes mapped to 2, 1 and 0, and the state changes reported by the
   * page's inner ScrollObservable.
   */
  private final SimpleArrayMap<Fragment, ScrollObservable.OnScrollListener> settleListeners = new SimpleArrayMap<>();
  private final ArraySet<PageSelectedListener> pageSelectedListeners = new ArraySet<>();
  private final ArraySet<HeaderMenuListener> headerMenuListeners = new ArraySet<>();
  /**
   * Keyed by a channel's target id; each source reports one fragment's horizontal offset inside
   * the pager.
   */
  private final SimpleArrayMap<String, PageTransitionScrollSource> transitionScrollSources = new SimpleArrayMap<>();

  // Views
  protected final View mainView;
  protected final EnhancedViewPager viewPager;
  private final FragmentManager fragmentManager;

  /**
   * Holds the registry weakly so this controller does not keep it alive. It starts as a reference
   * to null, so get() can be called without a null check.
   */
  private WeakReference<AdapterRegistry<? extends PageSpec>> adapterRegistry;
  private PageAdapter pageAdapter;
  private MagazineImageMemoryManager imageMemoryManager;
  private ScrollDispatcher scrollDispatcher;
  private int previousScrollState = 0;
  /**
   * Non-null only while an empty adapter is waiting for its first data before it is attached to
   * the pager.
   */
  private DataSetObserver deferredAdapterSetter;
  /**
   * Becomes true on the pager's first layout; before that, setImageMemoryManager only stores its
   * argument.
   */
  private boolean isPageLaidOut = false;

  protected PagedHomeController(final FragmentManager fragmentManager, final View mainView, final Bundle savedInstanceState) {
    super(savedInstanceState);
    // An empty reference rather than null lets setAdapterRegistry call get() on it directly.
    adapterRegistry = new WeakReference<>(null);
    this.mainView = mainView;
    this.fragmentManager = fragmentManager;

    // Configure the view pager.
    this.viewPager = (EnhancedViewPager)mainView.findViewById(R.id.pager);
    // Runs once: the listener removes itself on the first layout. It then sets up the work that
    // needs real view positions.
    this.viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        if (FireLog.isLoggable(TAG, Log.INFO)) {
          FireLog.i(TAG, "ViewPager laid out");
        }
        PagedHomeController.this.viewPager.removeOnLayoutChangeListener(this);
        isPageLaidOut = true;
        // Re-applies any manager stored before layout, so its deferred setMainView call and header
        // menu registration now take place.
        setImageMemoryManager(PagedHomeController.this.imageMemoryManager);
        // Until this assignment getPageScroll returns 0, and no scroll, visibility or
        // page-selected events are dispatched.
        PagedHomeController.this.scrollDispatcher = new ScrollDispatcher(PagedHomeController.this.viewPager) {
          @Override
          public void onNavigate(final float interPagePosition, final int prevPageScroll, final int nextPageScroll) {
            PagedHomeController.this.onNavigate(interPagePosition, prevPageScroll, nextPageScroll);
          }
        };
      }
    });
    // Pairs with the enableQuickDraw call in goToPage. Pages enabled for a jump are disabled once
    // the pager comes to rest.
    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(final int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
          PagedHomeController.this.disableQuickDraw();
        }
      }

      @Override
      public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // do nothing
      }

      @Override
      public void onPageSelected(final int position) {
        // do nothing
      }
    });
  }

  /**
   * Detaches the current adapter from the registry it was built on, builds a new adapter over the
   * given registry, and attaches it either now or once it first has data. pageIndex is the page
   * the pager starts on.
   */
  protected void setAdapterRegistry(final AdapterRegistry<? extends PageSpec> adapterRegistry, final int pageIndex) {
    final AdapterRegistry<? extends PageSpec> oldRegistry = this.adapterRegistry.get();
    if (oldRegistry != null) {
      oldRegistry.unregisterAdapter(pageAdapter);
    }
    this.adapterRegistry = new WeakReference<AdapterRegistry<? extends PageSpec>>(adapterRegistry);
    // Drops a pending observer from the adapter being replaced, so it cannot later attach that
    // stale adapter.
    if (pageAdapter != null && deferredAdapterSetter != null) {
      pageAdapter.unregisterDataSetObserver(deferredAdapterSetter);
      deferredAdapterSetter = null;
    }
    pageAdapter = new PageAdapter(fragmentManager, adapterRegistry);

    // check if we already have an adapter or data to set, if not then wait until we do
    if (viewPager.getAdapter() == null && pageAdapter.getCount() < 1) {
      // Example: the registry is empty at start-up, so the count is 0 and this observer waits.
      // When data arrives and the count becomes 1, it unregisters itself and attaches the adapter
      // at pageIndex. If some other call attached an adapter first, the observer only removes
      // itself.
      deferredAdapterSetter = new DataSetObserver() {
        @Override
        public void onChanged() {
          if (viewPager.getAdapter() == null && pageAdapter != null) {
            if (pageAdapter.getCount() > 0) {
              pageAdapter.unregisterDataSetObserver(this);
              deferredAdapterSetter = null;

              viewPager.setAdapter(pageAdapter, pageIndex);
            }
          }
          else {
            pageAdapter.unregisterDataSetObserver(this);
            deferredAdapterSetter = null;
          }
        }
      };
      pageAdapter.registerDataSetObserver(deferredAdapterSetter);
    }
    else {
      viewPager.setAdapter(pageAdapter, pageIndex);
    }
  }

  protected PageAdapter getPageAdapter() {
    return pageAdapter;
  }

  /**
   * The index is checked against the count of the adapter the pager currently has, so an adapter
   * must already be attached.
   */
  public void goToPage(final int pageIndex) {
    if (pageIndex < 0 || viewPager.getAdapter().getCount() <= pageIndex) {
      RuntimeUtils.warnOrDie(TAG, "Tried to go to a page outside the valid range: " + pageIndex + ", total pages: " + viewPager.getAdapter().getCount());
    }
    // Example: jumping from page 1 to page 4 turns on QuickDraw for pages 2 and 3, which the pager
    // scrolls past. The idle handler in the constructor turns it off again.
    enableQuickDraw(viewPager.getCurrentItem(), pageIndex);
    viewPager.setCurrentItem(pageIndex);
  }

  public void setOffscreenPageLimit(int pageLimit) {
    // The new limit takes effect on the next layout, which requestLayout schedules.
    viewPager.setOffscreenPageLimit(pageLimit);
    viewPager.requestLayout();
  }

  /**
   * Only pages strictly between the two indexes are affected, so a move to the same or an adjacent
   * page does nothing. The cached fragment passed to the enabler can be null for a page that has
   * not been created.
   */
  private void enableQuickDraw(final int currentPage, final int nextPage) {
    // enable QuickDraw optimization for pages between the currentPage and the nextPage
    for (int i = Math.min(currentPage, nextPage) + 1; i < Math.max(currentPage, nextPage); ++i) {
      PageSpec spec = pageAdapter.getPageSpecAt(i);
      spec.getQuickDrawEnabler().enableQuickDraw(pageAdapter.getCachedFragment(i), true);
    }
  }

  /**
   * Turns QuickDraw off for every page in the adapter, not only the pages enabled by the last
   * jump.
   */
  private void disableQuickDraw() {
    for (int i = 0; i < pageAdapter.getCount(); ++i) {
      PageSpec spec = pageAdapter.getPageSpecAt(i);
      spec.getQuickDrawEnabler().enableQuickDraw(pageAdapter.getCachedFragment(i), false);
    }
  }

  /**
   * HOME is matched in any letter case, but FOR_YOU only in exact upper case. Each alias is
   * replaced by the target id of its channel, and any other name is looked up unchanged.
   */
  public void goToPage(final String pageName) {
    String targetPageName = pageName;
    if ("HOME".equalsIgnoreCase(pageName)) {
      // convert HOME to the actual pageName
      targetPageName = ContentChannels.APPS.getTargetId();
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "goToPage set with HOME, converting to " + targetPageName);
      }
    }

    if ("FOR_YOU".equals(pageName)) {
      // convert FOR_YOU to the actual pageName
      targetPageName = ContentChannels.FOR_YOU_DALI.getTargetId();
      if (FireLog.isLoggable(TAG, Log.DEBUG)) {
        FireLog.d(TAG, "goToPage set with FOR_YOU, converting to " + targetPageName);
      }
    }

    final int indexOfPage = pageAdapter.indexOfPage(targetPageName);
    // An unknown name is logged and ignored, so callers are never sent to a wrong page.
    if (indexOfPage == -1) {
      if (FireLog.isLoggable(TAG, Log.WARN)) {
        FireLog.w(TAG, "Trying to navigate to page not in data set: " + targetPageName);
      }
      return;
    }
    goToPage(indexOfPage);
  }

  /*
   * Simulate a page flip swiping in a particular direction.
   * This action will end with the page flipped to the next
   * page in the swipe direction ignoring how far the user actually
   * flipped.
   */
  public void swipePage(final int sign) {
    // Use the view width (well, its the ViewPager parent) to determine
    // a maximum scroll distance
    final int totalDistance = Math.round(viewPager.getWidth());
    // Runs once per animation frame. distance steps 20, 45, 70 and so on while it stays below the
    // pager width. Each frame eases distance/width, turns it back into pixels, and fake-drags by
    // the change since the last frame. Example: width 1000 gives 40 frames; the first drags 1 px
    // and the last, at 995, reaches 1000, one full page. With a width of 0 a single frame drags 0
    // and ends. In ViewPager a positive drag offset moves toward the previous page.
    viewPager.postOnAnimation(new Runnable() {
      int distance = 20;
      float distanceFraction;
      float modifiedDistance;
      int newPos;
      int scrollDistance;
      int prevDistance = 0;

      @Override
      public void run() {
        distanceFraction = (float) distance / (float) totalDistance;
        modifiedDistance = SCROLL_INTERPOLATOR.getInterpolation(distanceFraction);
        newPos = Math.round(modifiedDistance * totalDistance);
        scrollDistance = newPos - prevDistance;

        // beginFakeDrag is repeated every frame, and fakeDragBy needs a fake drag in progress. The
        // drag ends on the frame where distance first reaches the width.
        viewPager.beginFakeDrag();
        viewPager.fakeDragBy(scrollDistance * sign);
        prevDistance = newPos;
        distance += 25;
        if (distance < totalDistance) {
          viewPager.postOnAnimation(this);
        } else {
          viewPager.endFakeDrag();
        }
      }
    });
  }

  /**
   * Passes 1, which for canScrollVertically and scrollBy moves the page's content offset toward
   * larger y.
   */
  public boolean scrollPageUp() {
    return scrollPage(1);
  }

  public boolean scrollPageDown() {
    return scrollPage(-1);
  }

  /**
   * Returns false without scrolling when the current page's inner view is absent or cannot scroll
   * in the given direction. Otherwise it starts an eased scroll one pager height long and returns
   * true at once, before the animation finishes.
   */
  private boolean scrollPage(final int sign) {
    final Fragment currentPage = pageAdapter.getCachedFragment(getCurrentPage());
    final View view = getFragmentView(currentPage.getView());
    if (view == null) {
      return false;
    }

    if (!view.canScrollVertically(sign)) {
      return false;
    }

    // Use the view height (well, its the ViewPager parent) to determine
    // a maximum scroll distance
    final int totalDistance = Math.round(viewPager.getHeight());
    final int step = 25;
    // Uses the same stepping as swipePage, but along the pager height. Example: height 800 gives
    // 32 frames, 20 to 795, and ends with about 800 px scrolled. The view is not checked again
    // while the animation runs.
    view.postOnAnimation(new Runnable() {
      int distance = 20;
      float distanceFraction;
      float modifiedDistance;
      int newPos;
      int scrollDistance;
      int previousDistance = 0;

      @Override
      public void run() {
        distanceFraction = (float) distance / (float) totalDistance;
        modifiedDistance = SCROLL_INTERPOLATOR.getInterpolation(distanceFraction);
        newPos = Math.round(modifiedDistance * totalDistance);
        scrollDistance = newPos - previousDistance;

        // Math.signum reduces any sign argument to -1, 0 or 1, so only its direction matters.
        view.scrollBy(0, (int) Math.signum(sign) * scrollDistance);
        previousDistance = newPos;

        distance += step;

        if (distance < totalDistance) {
          view.postOnAnimation(this);
        }
      }
    });
    return true;
  }

  public int getCurrentPage() {
    return viewPager.getCurrentItem();
  }

  /**
   * Scrolls the page's inner view back to its origin. A page with no cached fragment or no view is
   * left as it is.
   */
  public void resetPage(final int pageIndex) {
    final Fragment fragment = pageAdapter.getCachedFragment(pageIndex);

    if (fragment != null) {
      final View view = getFragmentView(fragment.getView());
      if (view != null) {
        view.scrollTo(0, 0);
      }
    }
  }

  public int getPageScroll(final int pageIndex) {
    // Returns 0 until the first layout has created the dispatcher.
    return scrollDispatcher != null ? scrollDispatcher.getPageScroll(pageIndex) : 0;
  }

  public int getPageViewIndex(final String pageName) {
    // Returns -1 when no registry has been set yet, the same value as for a name that is not
    // found.
    return pageAdapter != null ? pageAdapter.indexOfPage(pageName) : -1;
  }

  public void setImageMemoryManager(final MagazineImageMemoryManager imageMemoryManager) {
    if (FireLog.isLoggable(TAG, Log.INFO)) {
      FireLog.i(TAG, "setImageMemoryManager: " + imageMemoryManager);
    }

    this.imageMemoryManager = imageMemoryManager;
    // Before the first layout only the field is kept; the layout listener calls this method again
    // later.
    if (isPageLaidOut && imageMemoryManager != null) {
      imageMemoryManager.setMainView(mainView);

      // signal imageManager on header menu taps
      registerHeaderMenuListener(imageMemoryManager);
    }
  }

  /**
   * A fragment's view may be wrapped in the support library's NoSaveStateFrameLayout. In that case
   * the first child, the page's real view, is returned. The class is matched by name, so it never
   * has to be loaded, and a null container comes back as null.
   */
  protected View getFragmentView(final View fragmentViewContainer) {
    if (fragmentViewContainer instanceof FrameLayout && "android.support.v4.app.NoSaveStateFrameLayout".equals(fragmentViewContainer.getClass().getName())) {
      return ((ViewGroup) fragmentViewContainer).getChildAt(0);
    }
    return fragmentViewContainer;
  }

  protected void notifyMenuTapDown(final String pageName) {
    // Iterating from the end lets a listener unregister itself during the call without shifting
    // the entries still to be visited.
    for (int i = headerMenuListeners.size() - 1; i >= 0; --i) {
      headerMenuListeners.valueAt(i).onMenuTapDown(pageName);
    }
  }

  protected void notifyMenuTapCancelled(final String pageName) {
    for (int i = headerMenuListeners.size() - 1; i >= 0; --i) {
      headerMenuListeners.valueAt(i).onMenuTapCancelled(pageName);
    }
  }

  /**
   * Exposes one fragment's horizontal place in the pager as a ScrollObservable. The
   * ScrollDispatcher feeds its listeners with scroll and state events for the pager child that is
   * that fragment's view.
   */
  private final class PageTransitionScrollSource implements ScrollObservable {
    private final ArraySet<OnScrollListener> listeners = new ArraySet<>();
    private final Fragment fragment;

    PageTransitionScrollSource(final Fragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public int getScroll() {
      View fragContainer = fragment.getView();
      if (fragContainer != null) {
        // Pager scroll minus the page's left edge: 0 when the page fills the pager. Example: with
        // a width of 1080, the page at left 2160 and the pager at 1080, the result is -1080, one
        // width to the right.
        return viewPager.getScrollX() - fragContainer.getLeft();
      }
      else {
        return 0;
      }
    }

    @Override
    public void registerOnScrollListener(final OnScrollListener listener) {
      this.listeners.add(listener);
    }

    @Override
    public void unregisterOnScrollListener(final OnScrollListener listener) {
      this.listeners.remove(listener);
    }
  }

  /**
   * Created once per controller after layout. It turns pager callbacks into per-page visibility
   * and scroll events and forwards them to the controller's listener collections and its
   * onNavigate hook.
   */
  private abstract class ScrollDispatcher {
    /**
     * Set when a pager child is added or removed; the global layout listener reads it and clears
     * it.
     */
    private boolean hierarchyChanged;
    private final EnhancedViewPager viewPager;
    /**
     * Keyed by adapter page index; a missing entry reads as false, so a page is treated as hidden
     * until it is first seen.
     */
    private final SparseBooleanArray pageVisibility = new SparseBooleanArray();
    /**
     * Weak keys let page views removed from the pager be collected together with their dispatcher.
     */
    private final Map<View, OnScrollListener> pageScrollDispatchers;
    private final Map<View, Integer> scrollPositions;

    private int interPagePosition;
    private float interPageOffset;

    public ScrollDispatcher(final EnhancedViewPager viewPager) {
      this.viewPager = viewPager;
      this.interPagePosition = viewPager.getCurrentItem();
      this.pageScrollDispatchers = new WeakHashMap<>();
      // get is overridden to return 0 for an unknown or null view, so callers can unbox the result
      // without a null check.
      this.scrollPositions = new WeakHashMap<View, Integer>() {
        @Override
        public Integer get(final Object key) {
          final View view = (View) key;
          final Integer result = super.get(key);
          return result == null || view == null ? 0 : result;
        }
      };

      // Added next to the controller's own QuickDraw listener; both receive every pager callback.
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        /*
         * Cookies of the async traces still open for the drag and settle states.
         */
        private Integer previousPageDragCookie;
        private Integer previousPageSettleCookie;
        private final SparseIntArray scrollStateMap;
        {
          // Gives listeners a pager-independent scale: 2 dragging, 1 settling, 0 idle. An unmapped
          // state reads as 0.
          scrollStateMap = new SparseIntArray(3);
          scrollStateMap.put(ViewPager.SCROLL_STATE_DRAGGING, 2);
          scrollStateMap.put(ViewPager.SCROLL_STATE_SETTLING, 1);
          scrollStateMap.put(ViewPager.SCROLL_STATE_IDLE, 0);
        }

        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
          handleScroll(position, positionOffset);
        }

        @Override
        public void onPageSelected(final int newPos) {
          // The page spec is read from the controller's current adapter at the moment of
          // selection.
          Systrace.tracePoint("Launcher::pageSelected" + pageAdapter.getPageSpecAt(newPos).getName());
          for (int i = pageSelectedListeners.size() - 1; i >= 0; --i) {
            pageSelectedListeners.valueAt(i).onPageSelected(pageAdapter.getPageSpecAt(newPos));
          }
        }

        // Each pager child whose inner view is an OnScrollListener gets the mapped state. Then the
        // transition sources and settle listeners tied to that child get it too, but only inside
        // that same check. After that the state drives the navigation hooks and the trace markers.
        @Override
        public void onPageScrollStateChanged(final int state) {
          final int mappedState = scrollStateMap.get(state);
          for (int childIndex = 0; childIndex < viewPager.getChildCount(); ++childIndex) {
            final View fragmentView = getFragmentView(viewPager.getChildAt(childIndex));
            if (fragmentView instanceof ScrollObservable.OnScrollListener) {
              ((OnScrollListener)fragmentView).onScrollStateChanged(mappedState);

              for (int sourceIndex = transitionScrollSources.size() - 1; sourceIndex >= 0; --sourceIndex) {
                final PageTransitionScrollSource source = transitionScrollSources.valueAt(sourceIndex);
                if (source.fragment.getView() == viewPager.getChildAt(childIndex)) {
                  final ArraySet<OnScrollListener> listeners = source.listeners;
                  if (listeners != null) {
                    for (int listenerIndex = listeners.size() - 1; listenerIndex >= 0; --listenerIndex) {
                      listeners.valueAt(listenerIndex).onScrollStateChanged(mappedState);
                    }
                  }
                }
              }

              for (int i = settleListeners.size() - 1; i >= 0; --i) {
                final Fragment fragment = settleListeners.keyAt(i);
                if (fragment.getView() == viewPager.getChildAt(childIndex)) {
                  settleListeners.get(fragment).onScrollStateChanged(mappedState);
                }
              }
            }
          }
          // Settling calls onNavigationEnding and idle calls onNavigationEnd; dragging calls
          // neither hook.
          if (mappedState == 1) {
            onNavigationEnding();
          }
          else if (mappedState == 0) {
            onNavigationEnd();
          }

          // close the previous trace and record the new state
          if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // Closing both pending traces before opening a new one keeps at most one of the drag
            // and settle async traces open.
            handlePreviousTraceEnd();
            previousPageDragCookie = Systrace.asyncTraceBegin("Launcher::pageDrag");
          }
          else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            handlePreviousTraceEnd();
            previousPageSettleCookie = Systrace.asyncTraceBegin("Launcher::pageSettling");
          }
          else if (state == ViewPager.SCROLL_STATE_IDLE) {
            handlePreviousTraceEnd();
            Systrace.tracePoint("Launcher::pageIdle");
          }
        }

        private void handlePreviousTraceEnd() {
          if (null != previousPageDragCookie) {
            Systrace.asyncTraceEnd("Launcher::pageDrag", previousPageDragCookie);
            previousPageDragCookie = null;
          }
          if (null != previousPageSettleCookie) {
            Systrace.asyncTraceEnd("Launcher::pageSettling", previousPageSettleCookie);
            previousPageSettleCookie = null;
          }
        }
      });

      // The hierarchy listener below sees only later additions, so the pages already present are
      // tracked here.
      for (int i = 0; i < viewPager.getChildCount(); ++i) {
        trackPage(getFragmentView(viewPager.getChildAt(i)));
      }

      // ViewGroup holds only one hierarchy listener, so this replaces any listener set on the
      // pager earlier.
      viewPager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(final View parent, final View child) {
          trackPage(outerController().getFragmentView(child));
          hierarchyChanged = true;
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {
          untrackPage(outerController().getFragmentView(child));
          hierarchyChanged = true;
        }
      });
    }

    /**
     * Records the pager position and then, for each child, works out visibility and passes on its
     * horizontal offset. Example: with a width of 1080 and scrollX 1620, halfway from page 1 to
     * page 2, the window 1620 to 2700 overlaps page 1 (1080 to 2160) and page 2 (2160 to 3240) but
     * not page 0. The offsets passed are 540 and -540.
     */
    void handleScroll(final int currPageIndex, final float currPageOffset) {
      // Scroll offsets are computed relative to each child's layout position.
      this.interPagePosition = currPageIndex;
      this.interPageOffset = currPageOffset;

      for (int i = 0; i < viewPager.getChildCount(); ++i) {
        final View maybePage = viewPager.getChildAt(i);
        final View fragmentView = getFragmentView(maybePage);
        final int childLeftPos = maybePage.getLeft(); // use the position prior to any scroll applied
        final int childRightPos = maybePage.getRight(); // use the position prior to any scroll applied
        final int viewPagerLeft = viewPager.getScrollX();
        final int viewPagerRight = viewPagerLeft + viewPager.getWidth();

        // A page is visible when it overlaps the visible area of the pager
        if (viewPagerLeft < childRightPos && viewPagerRight > childLeftPos) {
          handlePageVisibilityChange(maybePage, fragmentView, true);
        } else {
          handlePageVisibilityChange(maybePage, fragmentView, false);
        }
        // Gets the same offset as PageTransitionScrollSource.getScroll would compute for this
        // child.
        if (fragmentView instanceof ScrollObservable.OnScrollListener) {
          ((OnScrollListener)fragmentView).onScrolled(viewPagerLeft - childLeftPos);
        }

        for (int sourceIndex = transitionScrollSources.size() - 1; sourceIndex >= 0; --sourceIndex) {
          final PageTransitionScrollSource source = transitionScrollSources.valueAt(sourceIndex);
          if (source.fragment.getView() == maybePage) {
            final ArraySet<OnScrollListener> listeners = source.listeners;
            if (listeners != null) {
              for (int listenerIndex = listeners.size() - 1; listenerIndex >= 0; --listenerIndex) {
                listeners.valueAt(listenerIndex).onScrolled(viewPagerLeft - childLeftPos);
              }
            }
          }
        }
      }
      // Runs once, after every child has been updated, so the hook sees the new visibility and
      // scroll state.
      onNavigate();
    }

    public abstract void onNavigate(final float interPagePosition, final int prevPageScroll, final int nextPageScroll);

    /**
     * Finds the adapter page whose cached fragment owns this child and acts only when its
     * visibility differs from the recorded value. A page that becomes hidden is scrolled back to
     * its origin. Returns whether a change was applied; a child with no matching cached fragment
     * is ignored.
     */
    private boolean handlePageVisibilityChange(final View pageView, final View fragmentView, final boolean isVisible) {
      for (int pageIndex = 0; pageIndex < pageAdapter.getPageCount(); ++pageIndex) {
        final Fragment fragment = pageAdapter.getCachedFragment(pageIndex);
        if (fragment != null && fragment.getView() == pageView && pageVisibility.get(pageIndex) != isVisible) {
          if (!isVisible && fragmentView != null) {
            fragmentView.scrollTo(0, 0);
          }
          if (fragment instanceof OnVisibilityChangedListener) {
            ((OnVisibilityChangedListener)fragment).onVisibilityChanged(isVisible);
          }
          pageVisibility.put(pageIndex, isVisible);
          return true;
        }
      }
      return false;
    }

    /**
     * Only inner views that are ScrollObservable are tracked. The listener created here stores the
     * latest scroll, forwards it to page scroll listeners whose fragment owns this view, and calls
     * onNavigate again. Its state events go to the matching settle listeners.
     */
    private void trackPage(final View maybePage) {
      if (!(maybePage instanceof ScrollObservable)) {
        return;
      }
      final ScrollObservable scrollObservable = (ScrollObservable) maybePage;
      final OnScrollListener scrollDispatcher = new OnScrollListener() {
        @Override
        public void onScrolled(final int scrollX) {
          scrollPositions.put(maybePage, scrollX);
          for (int i = pageScrollListeners.size() - 1; i >= 0; --i) {
            final Fragment fragment = pageScrollListeners.keyAt(i);
            if (getFragmentView(fragment.getView()) == maybePage) {
              pageScrollListeners.get(fragment).onScrolled(scrollX);
            }
          }
          onNavigate();
        }

        @Override
        public void onScrollStateChanged(final int state) {
          for (int i = settleListeners.size() - 1; i >= 0; --i) {
            final Fragment fragment = settleListeners.keyAt(i);
            if (getFragmentView(fragment.getView()) == maybePage) {
              settleListeners.get(fragment).onScrollStateChanged(state);
            }
          }
        }
      };

      pageScrollDispatchers.put(maybePage, scrollDispatcher);
      scrollObservable.registerOnScrollListener(scrollDispatcher);

      // Primes the stored position with the view's current scroll, so getPageScroll is right
      // before the first scroll event.
      scrollDispatcher.onScrolled(scrollObservable.getScroll());
    }

    private void untrackPage(final View maybePage) {
      // The stored position is removed for any view, even one that was never tracked.
      scrollPositions.remove(maybePage);

      if (!(maybePage instanceof ScrollObservable)) {
        return;
      }

      final OnScrollListener scrollDispatcher = pageScrollDispatchers.remove(maybePage);
      if (scrollDispatcher == null) {
        return;
      }

      final ScrollObservable scrollObservable = (ScrollObservable) maybePage;
      scrollObservable.unregisterOnScrollListener(scrollDispatcher);
    }

    /**
     * Reads the scroll of the current and next pages; the next index is clamped to the last page.
     * Example: position 2 and offset 0.25 with 5 pages gives page 2's scroll, page 3's scroll and
     * 2.25. On page 4 both scrolls come from page 4. Positions outside zero to the page count are
     * not passed on.
     */
    private void onNavigate() {
      final PageAdapter pageAdapter = (PageAdapter) viewPager.getAdapter();
      final int prevPageScroll = getPageScroll(interPagePosition);
      final int nextPageScroll = getPageScroll(Math.min(interPagePosition + 1, pageAdapter.getCount() - 1));
      final float interPagePosition = this.interPagePosition + this.interPageOffset;
      if (interPagePosition < 0 || interPagePosition >= PagedHomeController.this.pageAdapter.getCount()) {
        return;
      }
      onNavigate(interPagePosition, prevPageScroll, nextPageScroll);
    }

    /**
     * Returns 0 for a page with no cached fragment or no view, and also for a view with no stored
     * scroll.
     */
    private int getPageScroll(final int pageIndex) {
      final PageAdapter pageAdapter = (PageAdapter) viewPager.getAdapter();
      final Fragment fragment = pageAdapter.getCachedFragment(pageIndex);
      if (fragment == null) {
        return 0;
      }

      final View fragView = getFragmentView(fragment.getView());
      if (fragView == null) {
        return 0;
      }

      return scrollPositions.get(fragView);
    }

    /**
     * Gives the anonymous hierarchy listener a direct way to reach the enclosing controller.
     */
    final PagedHomeController outerController() {
      return PagedHomeController.this;
    }
  }

  /**
   * Keeps the add and remove calls idempotent, so the layout listener is attached at most once.
   */
  private boolean isTrackingToGlobalLayout;

  protected void trackGlobalLayoutChange() {
    if (isTrackingToGlobalLayout) {
      return;
    }
    isTrackingToGlobalLayout = true;
    viewPager.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
  }

  protected void untrackGlobalLayoutChange() {
    if (!isTrackingToGlobalLayout) {
      return;
    }
    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    isTrackingToGlobalLayout = false;
  }

  // After the pager's children have changed, refresh the current page's scroll position
  // and dispatch an explicit scroll event to update any listeners.
  private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
    @Override
    public void onGlobalLayout() {
      if (scrollDispatcher != null) {
        // Work happens only after a child was added or removed; other layout passes cost only
        // these checks.
        if (scrollDispatcher.hierarchyChanged) {
          scrollDispatcher.hierarchyChanged = false;

          // The current item is used directly as a child index. The bounds check skips the refresh
          // when the pager has fewer children than that index.
          final int pageIndex = viewPager.getCurrentItem();
          if (pageIndex >= 0 && viewPager.getChildCount() > pageIndex) {
            final View child = viewPager.getChildAt(pageIndex);
            if (child instanceof ScrollObservable) {
              scrollDispatcher.scrollPositions.put(child, ((ScrollObservable) child).getScroll());
            }
            // Offset 0 treats the pager as resting on the current page, so visibility and offsets
            // are recomputed for that position.
            scrollDispatcher.handleScroll(pageIndex, 0f);
          }
        }
      }
    }
  };

  public void registerHeaderMenuListener(final HeaderMenuListener listener) {
    headerMenuListeners.add(listener);
  }

  public void unregisterHeaderMenuListener(final HeaderMenuListener listener) {
    headerMenuListeners.remove(listener);
  }

  public void registerPageSelectedListener(final PageSelectedListener listener) {
    pageSelectedListeners.add(listener);
  }

  public void unregisterPageSelectedListener(final PageSelectedListener listener) {
    pageSelectedListeners.remove(listener);
  }

  /**
   * Keeps one source per channel target id. Registration by a different fragment replaces that
   * source, dropping its listeners. Registration by the same fragment adds the listener to the
   * existing source. The returned source lets the caller read the fragment's current offset.
   */
  public ScrollObservable registerTransitionScrollListener(final ContentChannel channel, final Fragment source, final OnScrollListener listener) {
    final String id = channel.getTargetId();
    PageTransitionScrollSource scrollSource = transitionScrollSources.get(id);
    final Fragment oldSource = scrollSource == null ? null : scrollSource.fragment;
    if (oldSource != source) {
      scrollSource = new PageTransitionScrollSource(source);
      transitionScrollSources.put(id, scrollSource);
    }
    scrollSource.registerOnScrollListener(listener);
    return scrollSource;
  }

  /**
   * Replaces any listener already registered for this fragment.
   */
  public void registerPageScrollListener(final Fragment fragment, final OnScrollListener listener) {
    pageScrollListeners.put(fragment, listener);
  }

  public void registerSettleListener(final Fragment fragment, final OnScrollListener listener) {
    settleListeners.put(fragment, listener);
  }

  /**
   * Removes every source owned by the fragment, whatever its channel, and clears its listeners so
   * a caller still holding the source gets no more events.
   */
  public void unregisterTransitionScrollListeners(final Fragment source) {
    for (int i = transitionScrollSources.size() - 1; i >= 0; --i) {
      final PageTransitionScrollSource scrollSource = transitionScrollSources.valueAt(i);
      if (scrollSource.fragment == source) {
        scrollSource.listeners.clear();
        transitionScrollSources.removeAt(i);
      }
    }
  }

  /**
   * Returns true only when a listener was actually registered for the fragment.
   */
  public boolean unregisterPageScrollListener(final Fragment fragment) {
    return pageScrollListeners.remove(fragment) != null;
  }

  public boolean unregisterSettleListener(final Fragment fragment) {
    return settleListeners.remove(fragment) != null;
  }

  /**
   * Invoked on every scroll update during a page change.
   * @param interPagePosition The calculated position between the current page and the next page.
   *                          e.g. if it's 2.2, then the pager is 0.2 of the way from page 2 to page 3.
   *                          e.g. if it's 2.0, then we're in page 2 and not in the process of animating.
   * @param prevPagePosition The scroll distance of the current page.
   * @param nextPagePosition The scroll distance of the next page.
   */
  protected void onNavigate(final float interPagePosition, final int prevPagePosition, final int nextPagePosition) {
  }

  /**
   * Invoked when the pager becomes idle after a page change animation (drag, settle). */
  protected void onNavigationEnd() {
  }

  /**
   * Invoked when the pager starts settling after a drag.
   */
  protected void onNavigationEnding() {
  }
}
