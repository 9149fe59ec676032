/*
 * A ViewGroup that places six required children, whose ids come from XML attributes. The image
 * sits at the start edge and the link at the end edge, on the top row. The title sits beside the
 * image, and progress, description and subtext stack under the taller of title and link. The
 * constructor reads the ids and onFinishInflate resolves them to views. onMeasure and onLayout
 * then size and place each child that is not GONE, using its margins. Both need onFinishInflate to
 * have run, and every child must carry this class's LayoutParams, because the margin helpers cast
 * to it.
 */
package com.amazon.firecard.view.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.view.R;

import java.util.Objects;

/**
 * Layout for a Template62 item: an image at the start, a link at the end, and the title, progress,
 * description and subtext stacked between them.
 */
public final class Template62ItemLayout extends ViewGroup {

  /**
   * Each id defaults to NO_ID when its attribute is absent, and onFinishInflate then requires a
   * child whose id matches.
   */
  private final int imageViewId;
  private final int titleViewId;
  private final int linkViewId;
  private final int progressViewId;
  private final int descriptionViewId;
  private final int subtextViewId;

  /**
   * These stay null until onFinishInflate, so measuring or laying out before inflation finishes
   * fails on a null dereference.
   */
  private View imageView;
  private View titleView;
  private View linkView;
  private View progressView;
  private View descriptionView;
  private View subtextView;

  public Template62ItemLayout(Context context) {
    this(context, null, 0);
  }

  public Template62ItemLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The ids are read through Resources.obtainAttributes, which applies no theme, so style or theme
   * defaults do not supply them; defStyleAttr reaches only the superclass.
   */
  public Template62ItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Resources resources = context.getResources();
    TypedArray typedArray =
        resources.obtainAttributes(attrs, R.styleable.Template62ItemLayout);
    imageViewId =
        typedArray.getResourceId(R.styleable.Template62ItemLayout_imageViewId, NO_ID);
    titleViewId =
        typedArray.getResourceId(R.styleable.Template62ItemLayout_titleViewId, NO_ID);
    linkViewId =
        typedArray.getResourceId(R.styleable.Template62ItemLayout_linkViewId, NO_ID);
    progressViewId =
        typedArray.getResourceId(R.styleable.Template62ItemLayout_progressViewId, NO_ID);
    descriptionViewId =
        typedArray.getResourceId(R.styleable.Template62ItemLayout_descriptionViewId, NO_ID);
    subtextViewId =
        typedArray.getResourceId(R.styleable.Template62ItemLayout_subtextViewId, NO_ID);
    // Recycling returns the TypedArray to its pool, so it must come after all six reads.
    typedArray.recycle();
  }

  @Override
  protected void onFinishInflate() {
    // findViewById also searches deeper descendants, but only direct children work here, since the
    // margin helpers cast each view's LayoutParams to this class's type.
    super.onFinishInflate();
    View findViewById;
    findViewById = findViewById(imageViewId);
    imageView =
        Objects.requireNonNull(
            findViewById, "Must contain view with id matching imageViewId attribute");
    findViewById = findViewById(titleViewId);
    titleView =
        Objects.requireNonNull(
            findViewById, "Must contain view with id matching titleViewId attribute");
    findViewById = findViewById(linkViewId);
    linkView =
        Objects.requireNonNull(
            findViewById, "Must contain view with id matching linkViewId attribute");
    findViewById = findViewById(progressViewId);
    progressView =
        Objects.requireNonNull(
            findViewById, "Must contain view with id matching progressViewId attribute");
    findViewById = findViewById(descriptionViewId);
    descriptionView =
        Objects.requireNonNull(
            findViewById, "Must contain view with id matching descriptionViewId attribute");
    findViewById = findViewById(subtextViewId);
    subtextView =
        Objects.requireNonNull(
            findViewById, "Must contain view with id matching subtextViewId attribute");
  }

  /**
   * Width is always the size from the spec. Height is the padding plus the taller of the image
   * and the text column: the taller of title and link, with progress, description and subtext
   * stacked below.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthSize;
    int widthUsed;
    // Horizontal padding is reserved first, so the image is measured against the width left inside
    // the padding.
    widthUsed = getPaddingStart() + getPaddingEnd();
    int heightUsed = getPaddingTop() + getPaddingBottom();
    // A GONE child is not measured, and the helpers count it as 0 wide and 0 tall.
    if (imageView.getVisibility() != GONE) {
      measureChildWithMargins(
          imageView,
          widthMeasureSpec,
          widthUsed,
          heightMeasureSpec,
          heightUsed);
    }
    // Adding the image's full width plus its margins leaves the text children only the space to
    // its end; a GONE image adds 0.
    widthUsed += getChildWidthWithMargins(imageView);

    if (titleView.getVisibility() != GONE) {
      // Title and link are offered the same remaining width, and neither is reduced by the other's
      // width. heightUsed is still only the padding, so every child may use the full height inside
      // it.
      measureChildWithMargins(
          titleView,
          widthMeasureSpec,
          widthUsed,
          heightMeasureSpec,
          heightUsed);
    }
    if (linkView.getVisibility() != GONE) {
      measureChildWithMargins(
          linkView,
          widthMeasureSpec,
          widthUsed,
          heightMeasureSpec,
          heightUsed);
    }
    if (progressView.getVisibility() != GONE) {
      measureChildWithMargins(
          progressView,
          widthMeasureSpec,
          widthUsed,
          heightMeasureSpec,
          heightUsed);
    }
    if (descriptionView.getVisibility() != GONE) {
      measureChildWithMargins(
          descriptionView,
          widthMeasureSpec,
          widthUsed,
          heightMeasureSpec,
          heightUsed);
    }
    if (subtextView.getVisibility() != GONE) {
      measureChildWithMargins(
          subtextView,
          widthMeasureSpec,
          widthUsed,
          heightMeasureSpec,
          heightUsed);
    }

    // Example: padding of 8 top and 8 bottom, an image of 100, a title of 30, a link of 40 and
    // 10 + 40 + 20 stacked below give 8 + 8 + max(100, max(30, 40) + 70) = 126. Each term
    // includes the child's vertical margins.
    heightUsed +=
        Math.max(
            getChildHeightWithMargins(imageView),
            Math.max(getChildHeightWithMargins(linkView),
              getChildHeightWithMargins(titleView)) +
              getChildHeightWithMargins(progressView) +
                  getChildHeightWithMargins(descriptionView) +
                  getChildHeightWithMargins(subtextView));

    // The heightMeasureSpec limits only the children; the content height computed above is set
    // without being checked against the spec's mode or size.
    int measuredHeight = heightUsed;
    // The width is taken from the spec whatever its mode, so an UNSPECIFIED spec yields its size
    // as given.
    widthSize = MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(widthSize, measuredHeight);
  }


  /**
   * Returns the child's measured height plus its top and bottom margins, or 0 when GONE; a height
   * of 30 with margins of 4 and 6 gives 40.
   */
  private static int getChildHeightWithMargins(View view) {
    return view.getVisibility() == GONE
        ? 0
        : view.getMeasuredHeight()
            + getChildTopMargin(view)
            + getChildBottomMargin(view);
  }

  /**
   * Returns the measured width plus start and end margins, or 0 when GONE; this is the amount
   * onMeasure subtracts for the image.
   */
  private static int getChildWidthWithMargins(View view) {
    return view.getVisibility() == GONE
        ? 0
        : view.getMeasuredWidth()
            + getChildStartMargin(view)
            + getChildEndMargin(view);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Positions grow from the left while padding and margins are start and end values, so they are
    // applied as in left-to-right order.
    int x = getPaddingStart();
    int y = getPaddingTop();
    // right_inset is the end edge inside the padding, and the link is aligned against it.
    int right_inset = getMeasuredWidth() - getPaddingEnd();
    int childLeft;
    int childTop;
    int childRight;
    int childBottom;
    if (imageView.getVisibility() != GONE) {
      childLeft = x + getChildStartMargin(imageView);
      childTop = y + getChildTopMargin(imageView);
      childRight = childLeft + imageView.getMeasuredWidth();
      childBottom = childTop + imageView.getMeasuredHeight();
      imageView.layout(childLeft, childTop, childRight, childBottom);
      // The text column starts after the image and its end margin; with a GONE image it starts at
      // the start padding.
      x = childRight + getChildEndMargin(imageView);
    }

    // Title and link share the top row; the rest stacks below the taller of the two.
    int titleBottom = y;
    // titleBottom includes the bottom margin so the stack below clears it; if the title is GONE it
    // stays at the top padding.
    if (titleView.getVisibility() != GONE) {
      childLeft = x + getChildStartMargin(titleView);
      childTop = y + getChildTopMargin(titleView);
      childRight = childLeft + titleView.getMeasuredWidth();
      childBottom = childTop + titleView.getMeasuredHeight();
      titleView.layout(childLeft, childTop, childRight, childBottom);
      titleBottom = childBottom + getChildBottomMargin(titleView);
    }
    int linkBottom = y;
    if (linkView.getVisibility() != GONE) {
      // The link is placed from the end edge backwards. With a width of 300, end padding 16, end
      // margin 8 and a link 60 wide, its right is 276 and its left is 216.
      childRight = right_inset - getChildEndMargin(linkView);
      childTop = y + getChildTopMargin(linkView);
      childLeft = childRight - linkView.getMeasuredWidth();
      childBottom = childTop + linkView.getMeasuredHeight();
      linkView.layout(childLeft, childTop, childRight, childBottom);

      linkBottom = childBottom + getChildBottomMargin(linkView);
    }
    // Resuming below the taller of title and link matches the max that onMeasure used for the
    // height.
    y = Math.max(
              titleBottom,
              linkBottom);

    if (progressView.getVisibility() != GONE) {
      childLeft = x + getChildStartMargin(progressView);
      childTop = y + getChildTopMargin(progressView);
      childRight = childLeft + progressView.getMeasuredWidth();
      childBottom = childTop + progressView.getMeasuredHeight();
      progressView.layout(childLeft, childTop, childRight, childBottom);

      // Each stacked child moves y past its bottom margin, so a GONE one takes no space.
      y = childBottom + getChildBottomMargin(progressView);
    }

    if (descriptionView.getVisibility() != GONE) {
      childLeft = x + getChildStartMargin(descriptionView);
      childTop = y + getChildTopMargin(descriptionView);
      childRight = childLeft + descriptionView.getMeasuredWidth();
      childBottom = childTop + descriptionView.getMeasuredHeight();
      descriptionView.layout(childLeft, childTop, childRight, childBottom);

      y = childBottom + getChildBottomMargin(descriptionView);
    }

    // Subtext is last, so y is not advanced after it.
    if (subtextView.getVisibility() != GONE) {
      childLeft = x + getChildStartMargin(subtextView);
      childTop = y + getChildTopMargin(subtextView);
      childRight = childLeft + subtextView.getMeasuredWidth();
      childBottom = childTop + subtextView.getMeasuredHeight();
      subtextView.layout(childLeft, childTop, childRight, childBottom);
    }
  }

  private static int getChildStartMargin(View view) {
    // The cast throws ClassCastException for any other LayoutParams type; checkLayoutParams with
    // the generateLayoutParams overrides keeps children on this type.
    return ((Template62ItemLayout.LayoutParams) view.getLayoutParams()).getMarginStart();
  }
  private static int getChildTopMargin(View view) {
    return ((Template62ItemLayout.LayoutParams) view.getLayoutParams()).topMargin;
  }
  private static int getChildEndMargin(View view) {
    return ((Template62ItemLayout.LayoutParams) view.getLayoutParams()).getMarginEnd();
  }
  private static int getChildBottomMargin(View view) {
    return ((Template62ItemLayout.LayoutParams) view.getLayoutParams()).bottomMargin;
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    // Returning false makes the framework convert foreign params through
    // generateLayoutParams(ViewGroup.LayoutParams) when a child is added.
    return p instanceof Template62ItemLayout.LayoutParams;
  }

  @Override
  protected Template62ItemLayout.LayoutParams generateDefaultLayoutParams() {
    // Children added without params get wrap_content in both directions with all margins 0.
    return new Template62ItemLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  @Override
  public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
    // The inflation path reads each child's layout_width, layout_height and margin attributes.
    return new Template62ItemLayout.LayoutParams(getContext(), attrs);
  }

  @Override
  protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
    // MarginLayoutParams keep their margins; any other params keep only width and height, so their
    // margins start at 0.
    if (lp instanceof MarginLayoutParams) {
      return new Template62ItemLayout.LayoutParams((MarginLayoutParams) lp);
    }
    return new Template62ItemLayout.LayoutParams(lp);
  }

  /** Extension of {@link ViewGroup.MarginLayoutParams} for children of {@link Template62ItemLayout}. */
  public static final class LayoutParams extends ViewGroup.MarginLayoutParams {

    public LayoutParams(Context c, AttributeSet attrs) {
      super(c, attrs);
    }

    public LayoutParams(int width, int height) {
      super(width, height);
    }

    /**
     * Copies width, height and all margins from the source.
     */
    public LayoutParams(MarginLayoutParams source) {
      super(source);
    }

    /**
     * Copies only width and height, so every margin is 0.
     */
    public LayoutParams(ViewGroup.LayoutParams source) {
      super(source);
    }
  }
}
