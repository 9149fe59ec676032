package amazon.fluid.widget;

import amazon.fluid.R;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * State container view suitable for displaying state overlays on top of a
 * cover image.
 * 
 * @see AnchorLayout
 */
public class CoverStateContainer extends AbstractCoverStateContainer {
    
    /** 
     * Storage map for the presenter factories, keyed by Context.
     */
    private static final Map<Context, WeakReference<CoverPresenterFactory>> PRESENTER_FACTORIES;
    
    static {
        // Contexts are weak keys, so a collected Context drops its entry. Factories are weak
        // values, so the map alone never keeps a factory alive.
        PRESENTER_FACTORIES = new WeakHashMap<Context, WeakReference<CoverPresenterFactory>>();
    }
    
    /**
     * Creates a <tt>CoverStateContainer</tt> with the specified context and 
     * attributes set.
     * 
     * @param context The context in which to place the view.
     * @param attrs The xml attributes to apply to the view or null.
     */
    public CoverStateContainer(Context context, AttributeSet attrs) {
        // Inflation without an explicit style uses the theme's cover container style.
        this(context, attrs, R.attr.f_coverStateContainerStyle);
    }
    
    /**
     * Creates a <tt>CoverStateContainer</tt> with the specified context and
     * attributes and the specified default style.
     * 
     * @param context The context in which to place the view.
     * @param attrs The xml attributes as applied from inflation.
     * @param defStyleAttr Path to the attr containing the desired default style to apply
     * to the container.
     */
    public CoverStateContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    /**
     * @see AbstractStateContainer#initStatePresenterFactory(Context)
     */
    @Override
    protected AbstractStatePresenterFactory initStatePresenterFactory(final Context context) {
        WeakReference<CoverPresenterFactory> presenterRefrence = PRESENTER_FACTORIES.get(context);

        // A missing entry or a collected factory both lead to a new factory being built and stored
        // for this Context.
        final CoverPresenterFactory existing = presenterRefrence == null ? null : presenterRefrence.get();
        if (existing == null) {
            final CoverPresenterFactory factory = new CoverPresenterFactory(AbstractCoverStateContainer.CACHE_POLICY);

            PRESENTER_FACTORIES.put(context, new WeakReference<CoverPresenterFactory>(factory));
            return factory;
        }

        return existing;
    }
}
