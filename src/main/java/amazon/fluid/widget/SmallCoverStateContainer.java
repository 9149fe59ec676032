/*
 * Keeps one presenter factory per Context, so small cover containers built in the same Context
 * share it and its recycled presenters. initStatePresenterFactory looks the factory up in a static
 * weak map and builds a new one when none is found.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * State container for small covers, such as items of a row or app icons.
 *
 * @see AnchorLayout
 */
public class SmallCoverStateContainer extends AbstractCoverStateContainer {

    /**
     * Presenter factories keyed by Context; both are held weakly.
     */
    private static final Map<Context, WeakReference<CoverPresenterFactory>> PRESENTER_FACTORIES =
            new WeakHashMap<Context, WeakReference<CoverPresenterFactory>>();

    public SmallCoverStateContainer(Context context) {
        this(context, null);
    }

    public SmallCoverStateContainer(Context context, AttributeSet attrs) {
        // Inflation without an explicit style falls back to the theme's small cover container
        // style attribute.
        this(context, attrs, R.attr.f_smallCoverStateContainerStyle);
    }

    public SmallCoverStateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AbstractStatePresenterFactory initStatePresenterFactory(final Context context) {
        final WeakReference<CoverPresenterFactory> reference = PRESENTER_FACTORIES.get(context);
        // The entry is missing for a new Context and cleared once the factory has been collected;
        // both cases give null, so a new factory is built.
        CoverPresenterFactory factory = reference == null ? null : reference.get();
        if (factory == null) {
            factory = new CoverPresenterFactory(AbstractCoverStateContainer.CACHE_POLICY);
            // The factory is held weakly, so the map keeps it only while something else refers to
            // it. The Context key is weak through WeakHashMap.
            PRESENTER_FACTORIES.put(context, new WeakReference<CoverPresenterFactory>(factory));
        }
        return factory;
    }
}
