package com.amazon.firecard.view.drawer;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.Map;
import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * A Layout Inflater that allows a layout to be notified when a view is created within it.
 */
public class ParentalSupervisingInflater extends LayoutInflater {
    private static final String TAG = FireLog.getTag(ParentalSupervisingInflater.class);

    /**
     * Only application contexts are cached here; every other context gets a fresh inflater on each
     * call.
     */
    private static final Map<Context, ParentalSupervisingInflater> INFLATERS = new WeakHashMap<>();
    // Package prefixes tried for views declared by simple class name.
    private static final String[] VIEW_CLASS_PREFIXES = {
        "android.widget.",
        "android.view.",
        "android.webkit.",
        "android.app."
    };

    /**
     * Static method for getting a re-usable ParentalSupervisingInflater
     * object for a given Context.
     */
    public static ParentalSupervisingInflater from(Context context) {
        ParentalSupervisingInflater inflater;
        // Identity check: only the application context itself is reused as a cache key.
        if (context == context.getApplicationContext()) {
            inflater = INFLATERS.get(context);
            if (inflater == null) {
                inflater = new ParentalSupervisingInflater(context);
                INFLATERS.put(context, inflater);
            }

            return inflater;
        }

        return new ParentalSupervisingInflater(context);
    }

    /**
     * An interface for layout implementations that want to be aware of inflated views in their
     * hierarchies.
     */
    public interface ParentalSupervisor {
        /** Begin inflating supervised view contents. */
        void onBeginInflate();

        /** Called for each view inflated beneath the supervisor. */
        void onDescendantInflated(View view, AttributeSet attrs);

        /** Finished inflating supervised view contents. */
        void onFinishInflate();
    }

    /**
     * Every view this inflater creates passes through here, so supervisors can be notified of it.
     */
    private final Factory2 internalFactory =
            new Factory2() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    return getDefaultView(name, context, attrs);
                }

                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    return getDefaultView(name, context, attrs, parent);
                }

                /**
                 * Gets the default view for the given params.
                 *
                 * @param name name of the view, or name space.class hierarchy path
                 * @param context current view context
                 * @param attrs the attribute set of the new view
                 * @return new view, or {@code null} if unable to inflate.
                 */
                private View getDefaultView(String name, Context context, AttributeSet attrs) {
                    return getDefaultView(name, context, attrs, null, false);
                }

                private View getDefaultView(String name, Context context, AttributeSet attrs, View parent) {
                    return getDefaultView(name, context, attrs, parent, true);
                }

                /**
                 * Gets the default view for the given params.
                 *
                 * @param name name of the view, or name space.class hierarchy path
                 * @param context current view context
                 * @param attrs the attribute set of the new view
                 * @param parent the parent view if {@code attachedToRoot} is {@code true}, otherwise {@code
                 *     null}
                 * @param attachedToRoot whether the external factory's parent-aware callback is used
                 * @return new view, or {@code null} if unable to inflate.
                 */
                private View getDefaultView(
                        String name, Context context, AttributeSet attrs, View parent, boolean attachedToRoot) {
                    View view = null;

                    // An external factory set through setFactory2 gets the first chance to create
                    // the view.
                    if (externalFactory != null) {
                        if (attachedToRoot) {
                            view = externalFactory.onCreateView(parent, name, context, attrs);
                        } else {
                            view = externalFactory.onCreateView(name, context, attrs);
                        }
                    }

                    if (view == null) {
                        // A name without a dot is a framework short name, tried with each package
                        // prefix in turn.
                        if (-1 == name.lastIndexOf('.')) {
                            view = createViewFromSimpleName(name, attrs);
                        } else {
                            view = createViewFromName(name, attrs);
                        }
                    }

                    if (view != null) {
                        onFactoryCreateView(view, attrs);
                    }

                    return view;
                }

                private View createViewFromSimpleName(String name, AttributeSet attrs) {
                    View view = null;

                    final String[] paths = VIEW_CLASS_PREFIXES;

                    for (String prefix : paths) {
                        try {
                            view = createView(name, prefix, attrs);
                        } catch (ClassNotFoundException e) {
                            // A missing class means the next prefix is tried. If every prefix
                            // fails, the result is null.
                            continue;
                        }

                        if (view != null) {
                            break;
                        }
                    }

                    return view;
                }

                private View createViewFromName(String name, AttributeSet attrs) {
                    View view = null;

                    try {
                        view = createView(name, null, attrs);
                    } catch (ClassNotFoundException e) {
                        return null;
                    }

                    return view;
                }
            };

    /**
     * Keyed by the parser depth at which each supervisor's own tag was read.
     */
    private SparseArray<ParentalSupervisor> supervisors = new SparseArray<>();

    private LayoutInflater.Factory2 externalFactory;

    private XmlPullParser parser;
    private int parseDepth;

    /**
     * Creates {@code ParentalSupervisingInflater} instance.
     *
     * @param context the context
     */
    public ParentalSupervisingInflater(Context context) {
        super(context);
        // LayoutInflater accepts only one factory, so this claims the slot. setFactory2 is
        // overridden to store the caller's factory instead of installing it.
        super.setFactory2(internalFactory);
    }

    private void beginInflate(XmlPullParser parser) {
        this.parser = parser;
        this.parseDepth = 0;
    }

    private View finishInflate(View root) {
        this.parser = null;

        // Cleared so supervisors from one inflate never receive views from the next.
        supervisors.clear();
        return root;
    }

    void onFactoryCreateView(View view, AttributeSet attrs) {
        if (parser == null) {
            RuntimeUtils.warnOrDie(
                    TAG,
                    "Got a factory view creation callback without a parser.",
                    new IllegalStateException());
            return;
        }

        // Depth of the start tag of the view just created.
        parseDepth = parser.getDepth();

        // Walks from the end, so removeAt(i) does not shift the entries still to be visited.
        for (int i = supervisors.size() - 1; i >= 0; i--) {
            // A supervisor at depth d only sees views deeper than d. With a supervisor at depth 2,
            // views at depth 3 are reported, and the next view at depth 2 ends its scope.
            if (parseDepth <= supervisors.keyAt(i)) {
                // we've popped out from a supervisor's scope
                supervisors.removeAt(i);
            } else {
                ParentalSupervisor supervisor = supervisors.valueAt(i);
                if (supervisor != null) {
                    supervisor.onDescendantInflated(view, attrs);
                }
            }
        }

        // Registered after notifying the others, so a supervisor is not told about itself but its
        // ancestors are.
        if (view instanceof ParentalSupervisor) {
            ParentalSupervisor supervisor = (ParentalSupervisor) view;
            supervisors.put(parseDepth, supervisor);
            supervisor.onBeginInflate();
        }
    }

    @Override
    public View inflate(int resource, ViewGroup root) {
        // Attaches whenever a root is given, as LayoutInflater does by default.
        return inflate(resource, root, root != null);
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root) {
        return finishInflate(super.inflate(parser, root));
    }

    @Override
    public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
        XmlResourceParser parser = getContext().getResources().getLayout(resource);
        try {
            return inflate(parser, root, attachToRoot);
        } finally {
            // The resource parser is closed even if inflation throws.
            parser.close();
        }
    }

    @Override
    public View inflate(XmlPullParser parser, ViewGroup root, boolean attachToRoot) {
        beginInflate(parser);

        if ((root instanceof ParentalSupervisor) && attachToRoot) {
            // The root is registered at depth 0, so every view in the resource is deeper and is
            // reported to it. It gets no onBeginInflate call from here.
            supervisors.put(parseDepth, (ParentalSupervisor) root);
        }
        
        return finishInflate(super.inflate(parser, root, attachToRoot));
    }

    @Override
    public void setFactory2(Factory2 externalFactory) {
        this.externalFactory = externalFactory;
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        // The clone starts without the external factory that was set on this inflater.
        return new ParentalSupervisingInflater(newContext);
    }
}
