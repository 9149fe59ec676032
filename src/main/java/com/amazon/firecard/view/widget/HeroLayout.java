/*
 * Lays out a card hero as two dividers around a row of two template views: the Template31 view at
 * the start and, when a Template27 is bound, the Template27 view after it, separated by a gutter.
 * from() inflates the layout, creates both view builders and adds their views, while
 * onFinishInflate finds the dividers; both must happen before the first measure, because onMeasure
 * and onLayout use the builders and dividers directly. bindView fills the builders and switches
 * the Template27 view between VISIBLE and GONE, and onMeasure and onLayout read that visibility to
 * choose the one- or two-column arrangement. onMeasure also stores the Template27 header height in
 * a field that onLayout uses to push the Template31 view down.
 */
package com.amazon.firecard.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.template.Template27;
import com.amazon.firecard.template.Template31;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.ViewBuilder;
import com.amazon.firecard.view.ViewBuilderFactory;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;

/**
 * A specialized ViewGroup that holds Template31 and Template27.
 * Template31 always exists. Template27 is only shown if template27 info exists.
 */
public class HeroLayout extends ViewGroup {
    public static final int VIEW_TYPE = -2147482648;

    private static final String TAG = FireLog.getTag(HeroLayout.class);

    // View Builders
    private ViewBuilder template31ViewBuilder;
    /**
     * Set only in from(). onMeasure and onLayout throw IllegalStateException while either builder
     * is null, so a HeroLayout created through a constructor alone cannot be measured or laid out.
     */
    private ViewBuilder template27ViewBuilder;

    // Gutter
    private final int gutter;

    // Sub views
    private View topDivider;
    /**
     * Both dividers are looked up by id in onFinishInflate and are null until then. onMeasure and
     * onLayout use them without a null check.
     */
    private View bottomDivider;
    /**
     * Found inside the Template27 view in from(). It may be null if that view has no matching id,
     * which getMeasuredHeightWithMargins treats as zero height.
     */
    private View template27Header;

    /**
     * Written by onMeasure only while the Template27 view is not GONE, and read by onLayout as the
     * Template31 view's downward offset. When Template27 is GONE it keeps its last value, but
     * onLayout does not read it.
     */
    private int template27HeaderHeight;

    /**
     * [1] inflate the layout from XML.
     * [2] find and construct sub views, namely two ViewBuilders
     *
     * @param context   context
     * @param parent    parent view group
     * @return HeroLayout
     */
    public static HeroLayout from(Context context, ViewGroup parent) {
        // Inflating with attachToRoot false returns the HeroLayout itself. Its constructor has
        // therefore already set gutter before params27 reads root.gutter below.
        LayoutInflater inflater = LayoutInflater.from(context);

        // Initialize root view
        HeroLayout root = (HeroLayout) inflater.inflate(R.layout.hero_layout, parent, false);

        // Initialize template31 subview and ViewBuilder
        ViewBuilder template31ViewBuilder = ViewBuilderFactory.getViewBuilder(31, root, ViewBuilder.DetailLayoutState.HIDDEN);
        View template31SubView = template31ViewBuilder.getView();
        ViewGroup.LayoutParams source31 = template31SubView.getLayoutParams();
        // The MarginLayoutParams copy constructor keeps the view's margins, while the
        // ViewGroup.LayoutParams one keeps only width and height. Copying into
        // HeroLayout.LayoutParams also passes checkLayoutParams, which the casts in onMeasure and
        // onLayout depend on.
        LayoutParams params31 = source31 instanceof MarginLayoutParams
                ? new LayoutParams((MarginLayoutParams) source31) : new LayoutParams(source31);

        // Initialize template27 header subview and ViewBuilder
        ViewBuilder template27ViewBuilder = ViewBuilderFactory.getViewBuilder(27, root, ViewBuilder.DetailLayoutState.HIDDEN);
        View template27SubView = template27ViewBuilder.getView();
        // The argument's static type selects the ViewGroup.LayoutParams constructor, so only width
        // and height are carried over; the margins are then set on the next line.
        LayoutParams params27 = new LayoutParams(template27SubView.getLayoutParams());
        // A left margin of one gutter is subtracted from Template27's width by
        // measureChildWithMargins and added as its start margin when onLayout places it.
        params27.setMargins(root.gutter, 0, 0, 0);

        // Add sub views
        root.addView(template31SubView, params31);
        root.addView(template27SubView, params27);

        // Assigned after both views are added; until these fields are set, onMeasure and onLayout
        // reject the layout.
        root.template31ViewBuilder = template31ViewBuilder;
        root.template27ViewBuilder = template27ViewBuilder;

        // Looked up inside the Template27 view, not this layout, so only that subtree is searched.
        root.template27Header = template27SubView.findViewById(R.id.template_27_header);

        return root;
    }

    // Constructors
    public HeroLayout(Context context) {
        this(context, null);
    }

    public HeroLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeroLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Read once in pixels. It serves both as Template27's start margin and as Template31's top
        // margin when no Template27 is bound.
        gutter = context.getResources().getDimensionPixelSize(R.dimen.gutter);
    }

    /**
     * Binds Template31 and, if present, Template27 to their views.
     *
     * @param template31               template31. non-null
     * @param template27               template27. can be null
     * @param imageLoader              image loader
     * @param primaryTextColorProvider primary color
     * @param secondaryTextColorProvider secondary color
     * @param actionExecutor           action executor
     * @param focusedItemUid           focused item uid
     * @param isRendered               is rendered
     * @param cardCorrelator           card correlator
     */
    public void bindView(Template31 template31,
                         final Template27 template27,
                         ImageLoader imageLoader,
                         TextColorProvider primaryTextColorProvider,
                         TextColorProvider secondaryTextColorProvider,
                         ActionExecutor actionExecutor,
                         final String focusedItemUid,
                         boolean isRendered,
                         String cardCorrelator) {

        // Styles the top divider from the primary text colour provider with an alpha taken from an
        // integer resource, before either template is bound.
        ViewHelper.setUpDivider(topDivider, primaryTextColorProvider, R.integer.top_divider_alpha);

        // Template31 is bound on every call; the Template27 branch below passes the same null and
        // false arguments.
        template31ViewBuilder.bindView(template31,
                imageLoader,
                primaryTextColorProvider,
                secondaryTextColorProvider,
                actionExecutor,
                null,
                null,
                focusedItemUid,
                isRendered,
                cardCorrelator,
                false,
                null);

        // The visibility set in this branch is what onMeasure and onLayout test to pick the
        // arrangement, so a recycled view takes the new arrangement on its next layout pass.
        if (template27 == null) {
            // Template27 not exists, set the top margin of template31 to "gutter"
            // and set to gone of the template27 layout.
            ((MarginLayoutParams) template31ViewBuilder.getView().getLayoutParams()).topMargin = gutter;
            // GONE rather than INVISIBLE, so onMeasure skips the Template27 view and takes the row
            // height from Template31 alone.
            template27ViewBuilder.getView().setVisibility(View.GONE);
        } else {
            // Template 27 exists, clear top margin of template31 (this is to cater for the case when
            // view is recycled from a card without template27).
            ((MarginLayoutParams) template31ViewBuilder.getView().getLayoutParams()).topMargin = 0;
            // Made visible before binding, so a view hidden for an earlier card without Template27
            // is shown again.
            template27ViewBuilder.getView().setVisibility(View.VISIBLE);
            template27ViewBuilder.bindView(template27,
                    imageLoader,
                    primaryTextColorProvider,
                    secondaryTextColorProvider,
                    actionExecutor,
                    null,
                    null,
                    focusedItemUid,
                    isRendered,
                    cardCorrelator,
                    false,
                    null);
        }

        ViewHelper.setUpDivider(bottomDivider, primaryTextColorProvider, R.integer.top_divider_alpha);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onFinishInflate runs at the end of inflation, before from() adds the template views, so
        // only the dividers from the XML can be found here.
        topDivider = findViewById(R.id.top_divider);
        bottomDivider = findViewById(R.id.bottom_divider);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured width is taken straight from the spec size, and only EXACTLY makes that
        // size a firm width.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            throw new RuntimeException("HeroLayout must have exact width");
        }

        if (template31ViewBuilder == null || template27ViewBuilder == null) {
            throw new IllegalStateException("Template31 or Template27 ViewBuilder null in onMeasure()");
        }

        // currentHorizontalDimension is passed as the width already used. currentVerticalDimension
        // is passed as the height already used and grows into the total height.
        int currentHorizontalDimension = getPaddingStart();
        int currentVerticalDimension = getPaddingTop() + getPaddingBottom();

        //measure top divider
        measureChildWithMargins(topDivider, widthMeasureSpec, currentHorizontalDimension, heightMeasureSpec,
                currentVerticalDimension);
        LayoutParams topDividerLayoutParams = (LayoutParams) topDivider.getLayoutParams();
        // Margins are added to the running height because measureChildWithMargins only subtracts
        // them when it sizes the child.
        currentVerticalDimension += topDivider.getMeasuredHeight() + topDividerLayoutParams.topMargin +
                topDividerLayoutParams.bottomMargin;

        //measure bottom divider
        measureChildWithMargins(bottomDivider, widthMeasureSpec, currentHorizontalDimension, heightMeasureSpec,
                currentVerticalDimension);
        // The bottom divider is measured before the templates, so its height is already reserved
        // when the templates get the remaining height.
        LayoutParams bottomDividerLayoutParams = (LayoutParams) bottomDivider.getLayoutParams();
        currentVerticalDimension += bottomDivider.getMeasuredHeight() + bottomDividerLayoutParams.topMargin +
                bottomDividerLayoutParams.bottomMargin;

        // Measure template31 first
        View template31View = template31ViewBuilder.getView();
        MarginLayoutParams template31ViewLayoutParams = (LayoutParams) template31View.getLayoutParams();
        // Template31 gets the full width minus the start padding and its own margins.
        measureChildWithMargins(template31View, widthMeasureSpec, currentHorizontalDimension, heightMeasureSpec,
                currentVerticalDimension);

        // Measure template27 then
        View template27View = template27ViewBuilder.getView();
        int maxHeight;
        // When it is shown, Template27 is measured to the end of Template31. The width already
        // used is the start padding plus Template31's measured width and end margin, and
        // measureChildWithMargins also subtracts Template27's gutter start margin.
        if (template27View.getVisibility() != GONE) {
            MarginLayoutParams template27ViewLayoutParams = (LayoutParams) template27View.getLayoutParams();
            measureChildWithMargins(template27View, widthMeasureSpec,
                    currentHorizontalDimension + template31View.getMeasuredWidth() + template31ViewLayoutParams.getMarginEnd(),
                    heightMeasureSpec, currentVerticalDimension);

            // store template27 header height for later use in onLayout
            template27HeaderHeight = getMeasuredHeightWithMargins(template27Header);
            // onLayout places Template31 below the Template27 header, so its column needs its
            // height, its bottom margin and the header height, while Template27 starts at the top.
            // Example: Template31 height 200, bottom margin 0 and header 40 give 240; Template27
            // height 230 gives 230, so the row takes 240.
            int maxHeight31 = template31View.getMeasuredHeight() + template31ViewLayoutParams.bottomMargin +
                    template27HeaderHeight;
            int maxHeight27 =  template27View.getMeasuredHeight() + template27ViewLayoutParams.bottomMargin;
            maxHeight = Math.max(maxHeight31, maxHeight27);
        } else {
            // Without Template27, Template31's top margin is the gutter set in bindView, so it is
            // counted here together with the bottom margin.
            maxHeight = template31View.getMeasuredHeight() + template31ViewLayoutParams.topMargin
                    + template31ViewLayoutParams.bottomMargin;
        }

        currentVerticalDimension += maxHeight;
        // resolveSize returns the exact size under EXACTLY, the smaller of the sum and the limit
        // under AT_MOST, and the summed height otherwise.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(currentVerticalDimension,
                heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (template31ViewBuilder == null || template27ViewBuilder == null) {
            throw new IllegalStateException("Template31 or Template27 ViewBuilder null in onLayout()");
        }

        // Positions are relative to this view. Start and top padding are the offsets; the bottom
        // divider is placed from the bottom edge instead.
        int currentHorizontalDimension = getPaddingStart();
        int currentVerticalDimension = getPaddingTop();

        View template31View = template31ViewBuilder.getView();
        View template27View = template27ViewBuilder.getView();

        LayoutParams topDividerMargins = (LayoutParams) topDivider.getLayoutParams();
        LayoutParams template31Margins = (LayoutParams) template31View.getLayoutParams();
        LayoutParams template27Margins = (LayoutParams) template27View.getLayoutParams();
        LayoutParams bottomDividerMargins = (LayoutParams) bottomDivider.getLayoutParams();

        // Uses the same visibility test as onMeasure, so layout follows the arrangement that was
        // measured.
        boolean template27Exists = (template27View.getVisibility() != GONE);


        //layout top divider
        topDivider.layout(
                currentHorizontalDimension + topDividerMargins.getMarginStart(),
                currentVerticalDimension + topDividerMargins.topMargin,
                currentHorizontalDimension + topDividerMargins.getMarginStart() + topDivider.getMeasuredWidth(),
                currentVerticalDimension + topDividerMargins.topMargin + topDivider.getMeasuredHeight()
        );

        // This offset now marks the top of the template row. Template31 is pushed down from it by
        // the stored header height when Template27 shows, lining it up under the header, and by
        // its gutter top margin otherwise.
        currentVerticalDimension += topDividerMargins.topMargin + topDivider.getMeasuredHeight() +
                topDividerMargins.bottomMargin;

        //layout template31 view subviews
        template31View.layout(
                currentHorizontalDimension + template31Margins.getMarginStart(),
                currentVerticalDimension + (template27Exists ? template27HeaderHeight : template31Margins.topMargin),
                currentHorizontalDimension + template31Margins.getMarginStart() + template31View.getMeasuredWidth(),
                currentVerticalDimension + (template27Exists ? template27HeaderHeight : template31Margins.topMargin) + template31View.getMeasuredHeight()
        );

        //layout template27 view subviews
        if (template27Exists) {
            // Template27 starts at the row top. Horizontally it is one Template31 width, plus
            // Template31's end margin and its own gutter start margin, past the start padding,
            // matching the width subtracted in onMeasure.
            template27View.layout(
                    currentHorizontalDimension + template31View.getMeasuredWidth() + template31Margins.getMarginEnd() + template27Margins.getMarginStart(),
                    currentVerticalDimension + template27Margins.topMargin,
                    currentHorizontalDimension + template31View.getMeasuredWidth() + template31Margins.getMarginEnd() + template27Margins.getMarginStart() + template27View.getMeasuredWidth(),
                    currentVerticalDimension + template27Margins.topMargin + template27View.getMeasuredHeight()
            );
        }

        //Layout bottom divider
        currentVerticalDimension = bottom - top - bottomDivider.getMeasuredHeight() - bottomDividerMargins.bottomMargin;
        // bottom - top is this view's height, so the bottom divider is pinned to the bottom edge
        // less its bottom margin rather than stacked after the template row.
        bottomDivider.layout(
                currentHorizontalDimension,
                currentVerticalDimension,
                currentHorizontalDimension + bottomDivider.getMeasuredWidth(),
                currentVerticalDimension + bottomDivider.getMeasuredHeight()
        );
    }

    /**
     * Return the view's measured height including margins.
     * @param child The view to query
     * @return The measured height of the View with margins, or 0 if the view is null.
     */
    private static int getMeasuredHeightWithMargins(View child) {
        // A null view counts as zero height, so a Template27 view without the header id adds no
        // offset.
        if (child != null) {
            int measuredHeight = child.getMeasuredHeight();
            final ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Margins are added only when the params carry them; plain LayoutParams contribute the
            // measured height alone.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                final ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) lp;
                measuredHeight += marginLp.topMargin +
                        marginLp.bottomMargin;
            }

            return measuredHeight;
        } else {
            return 0;
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used for children declared in XML, so margin attributes written there are read into
        // HeroLayout.LayoutParams.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height survive this conversion, because the argument's static type
        // selects the ViewGroup.LayoutParams constructor. from() copies Template31's margins
        // itself.
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other param types makes ViewGroup convert them through
        // generateLayoutParams when a child is added. This lets onMeasure and onLayout cast every
        // child's params to LayoutParams.
        return p instanceof LayoutParams;
    }

    /**
     * Adds no fields to MarginLayoutParams; its type is what checkLayoutParams tests for.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
