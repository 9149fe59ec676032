package com.amazon.firecard.view.carousel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.DebugSettings;
import com.amazon.firecard.view.StatefulTemplateViewBuilder;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.widget.CarouselRecyclerView;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

/**
 * Base class for carousels containing an editorial item.
 */
public abstract class BaseEditorialCarouselViewBuilder extends CarouselViewBuilder<CarouselRecyclerView>
    implements StatefulTemplateViewBuilder, VisibilityChangeResponder {

  /**
   * Tag for this class's debug log lines; logging happens only when level 3 (debug) is loggable.
   */
  private static final String TAG = FireLog.getTag(BaseEditorialCarouselViewBuilder.class);

  /**
   * Whether the RecyclerView is being scrolled by the user.
   */
  private boolean isRecyclerBeingScrolled = false;

  /**
   * Attached to the carousel's RecyclerView, so the editorial view receives touches through this
   * listener while sitting under the first position's cells.
   */
  private final View.OnTouchListener touchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
      // Touches left of the left edge of the first carousel entry are passed on to the editorial
      // view; while the carousel is being scrolled, the editorial view gets a cancel event instead.
      // Touches on or right of that edge are left to the carousel.

      final View firstCarouselItem = itemList.getLayoutManager()
          .findViewByPosition(getFirstCarouselItemPosition());
      if (firstCarouselItem != null) {
        final int firstCarouselItemLeftEdge = firstCarouselItem.getLeft();
        // A copy is dispatched so the original event stays as it was for the RecyclerView. The
        // copy is recycled on every path once the first item is laid out.
        final MotionEvent eventCopy = MotionEvent.obtain(motionEvent);
        if (eventCopy.getX() < firstCarouselItemLeftEdge) {
          if (!isRecyclerBeingScrolled) {
            getEditorialView().dispatchTouchEvent(eventCopy);
          } else {
            // An ACTION_CANCEL with zero times and coordinates tells the editorial view to drop
            // any pressed state rather than react to a touch that is part of a drag.
            final MotionEvent cancelMotionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL,
                0, 0, 0);
            getEditorialView().dispatchTouchEvent(cancelMotionEvent);
            cancelMotionEvent.recycle();
          }
        }
        eventCopy.recycle();
      }
      // Returning false leaves every event to the RecyclerView, so scrolling works even when the
      // editorial view also got it.
      return false;
    }
  };

  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      // Alpha and offset are recomputed on every scroll step so the fade follows the finger.
      updateAssetAnimationState();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      // SETTLING leaves the flag as it was, so a fling that starts from a drag still counts as
      // scrolling until the list goes idle.
      switch (newState) {
        case RecyclerView.SCROLL_STATE_IDLE:
          isRecyclerBeingScrolled = false;
          break;
        case RecyclerView.SCROLL_STATE_DRAGGING:
          isRecyclerBeingScrolled = true;
          break;
      }
    }
  };

  /**
   * @param parentView                The host layout for this carousel.
   * @param layoutId                  Layout ID of the root layout.
   * @param itemLayoutId              Layout ID of menu item widget (cover and caption).
   * @param properties                Carousel property bundle to specify configurable distances.
   */
  protected BaseEditorialCarouselViewBuilder(ViewGroup parentView, int layoutId, int itemLayoutId,
      CarouselProperties properties) {
    super(parentView, layoutId, itemLayoutId, properties);
    // itemList is created by the super constructor, so the listeners can only be attached after
    // it.
    itemList.addOnScrollListener(scrollListener);
    itemList.setOnTouchListener(touchListener);
  }

  /**
   * Returns the view that needs to be animated based on first carousel item's visibility.
   */
  protected abstract View getEditorialView();

  /**
   * @return the position of the first carousel item in the {@link RecyclerView}.
   */
  protected int getFirstCarouselItemPosition() {
    // Subclasses that put a placeholder ahead of the real items override this, so fading keys on
    // the first real card.
    return 0;
  }

  /**
   * Updates the left translation and fading state of the editorial asset based on left edge
   * visibility of the first card in the RecyclerView.
   */
  private void updateAssetAnimationState() {
    View editorialView = getEditorialView();

    // Get the factor needed to fade the asset with movement based on the first carousel item
    // card's visibility.
    final float assetFadingFactor =
        DebugSettings.CAROUSELS.getEditorialCarouselFadingFactor();

    final float editorialViewRightEdge = editorialView.getRight();

    // The distance by which the asset is moved left when fully faded.
    final float rightTranslationDistance =
        DebugSettings.CAROUSELS.getEditorialCarouselLeftTranslationDistance();

    // The final value that the asset's visibility factor will have.
    // Asset is not visible when this value is 0.0f, and fully visible when 1.0f
    float assetVisibilityFactor = 0.0f;

    View firstCarouselItem = itemList.getLayoutManager()
        .findViewByPosition(getFirstCarouselItemPosition());
    // When the first item is not laid out (scrolled away), the factor stays 0 and the asset is
    // hidden.
    if (firstCarouselItem != null) {
      // The first carousel item card's left edge position.
      final int firstCarouselItemLeftEdge = firstCarouselItem.getLeft();

      // A negative left edge means the first card is partly off screen, so the asset stays hidden.
      if (firstCarouselItemLeftEdge >= 0) {
        // With a right edge of 400: left 200 gives 0, left 300 gives 0.5, left 400 or more gives 1
        // before clamping.
        assetVisibilityFactor =
            ((firstCarouselItemLeftEdge * 2f) / editorialViewRightEdge) - 1.0f;

        // Keep the value between 0.0f and 1.0f.
        if (assetVisibilityFactor > 1.0f) {
          assetVisibilityFactor = 1.0f;
        } else if (assetVisibilityFactor < 0.0f) {
          assetVisibilityFactor = 0.0f;
        }

        // A fading factor above 1 makes the fade steeper. For example, 0.5 with a factor of 2
        // gives 0.25.
        assetVisibilityFactor = (float) Math.pow(assetVisibilityFactor, assetFadingFactor);
      }
    }

    editorialView.setAlpha(assetVisibilityFactor);
    // A factor of 1 leaves the asset in place. A factor of 0 shifts it left by the full distance.
    editorialView.setTranslationX((assetVisibilityFactor - 1.0f) * rightTranslationDistance);
    if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
      FireLog.d(TAG, "EditorialAsset visibility" + assetVisibilityFactor + ","
          + editorialView.getAlpha());
    }
  }

  @Override
  public void onVisibilityChanged(boolean isVisible) {
    super.onVisibilityChanged(isVisible);

    if (isVisible) {
      // Hidden builders get no scroll events, so the state is refreshed when they become visible
      // again.
      updateAssetAnimationState();
    }
  }
}
