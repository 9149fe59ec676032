package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Shows the Prime state with the badge of its marketplace. The style holds one badge per
 * marketplace; without one the placeholder icon is shown.
 */
class MarketPlaceIconPresenter extends IconStatePresenter {

    @Override
    public void create(Context context) {
        super.create(context);
        final Object anchorPoint = getAnchorPoint();
        if (anchorPoint instanceof AnchorLayout.LayoutParams) {
            ((AnchorLayout.LayoutParams) anchorPoint).mHorizontalAlign = AnchorLayout.LayoutParams.Horizontal.RIGHT;
            ((AnchorLayout.LayoutParams) anchorPoint).mVerticalAlign = AnchorLayout.LayoutParams.Vertical.TOP;
        }
    }

    @Override
    public void update(Context context) {
        final State state = getStateCount() > 0 ? getStates().valueAt(0) : null;
        if (state instanceof MarketPlaceState) {
            mStatePresentation.setImageDrawable(getBadge(context, ((MarketPlaceState) state).getMarketPlace()));
        }
        super.update(context);
    }

    private Drawable getBadge(Context context, MarketPlaceMetadata.MarketPlace marketPlace) {
        final TypedArray a = context.obtainStyledAttributes(null, R.styleable.f_MarketPlace, mStyleResourceId, 0);
        // f_MarketPlace lists the default, France, Japan and Spain badges in the enum's order.
        Drawable badge = a.getDrawable(marketPlace.ordinal());
        if (badge == null) {
            badge = a.getDrawable(MarketPlaceMetadata.MarketPlace.DEFAULT.ordinal());
        }
        a.recycle();
        return badge != null ? badge : getIcon(context);
    }
}
