/*
 * Hands out view presenters per state id. getPresenter first reuses a recycled presenter of the
 * same id, then one recycled under each associated id in the cache policy's order. Only then does
 * it build a new one by reflection from the registered class and apply the registered style.
 * recyclePresenter files presenters that show no states under their id. Changing a registration
 * drops the presenters recycled for that id.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.reflect.Constructor;
import java.util.ArrayDeque;

/**
 * A presenter factory that builds presenters from registered classes and keeps recycled
 * presenters for reuse. States associated in the cache policy share recycled presenters.
 */
public class ViewPresenterFactory extends AbstractStatePresenterFactory {

    private final PresenterCachePolicy mCachePolicy;

    private final SparseArray<Class<? extends AbstractViewStatePresenter>> mPresenterCreators =
            new SparseArray<Class<? extends AbstractViewStatePresenter>>();

    private final SparseIntArray mPresenterStyles = new SparseIntArray();

    private final SparseArray<ArrayDeque<AbstractViewStatePresenter>> mRecycled =
            new SparseArray<ArrayDeque<AbstractViewStatePresenter>>();

    public ViewPresenterFactory(PresenterCachePolicy cachePolicy) {
        mCachePolicy = cachePolicy;
    }

    @Override
    public AbstractViewStatePresenter getPresenter(Context context, int stateId) {
        // push and poll both work at the head of the deque, so the most recently recycled
        // presenter is reused first.
        AbstractViewStatePresenter presenter = takeRecycled(stateId);
        if (presenter == null) {
            // Associated ids are tried in array order and the first non-empty queue wins. For
            // example, with associations [B, C] and nothing recycled under B, a presenter recycled
            // under C is returned.
            final int[] associations = mCachePolicy.getStateAssociations(stateId);
            if (associations != null) {
                for (int i = 0; i < associations.length && presenter == null; i++) {
                    presenter = takeRecycled(associations[i]);
                }
            }
        }
        if (presenter == null) {
            // Only a freshly built presenter gets its style set. A reused presenter keeps the
            // style it was created with.
            presenter = createPresenter(context, stateId);
            if (presenter != null) {
                onPresenterCreated(context, presenter, stateId);
            }
        }
        return presenter;
    }

    @Override
    public void recyclePresenter(int stateId, AbstractViewStatePresenter presenter) {
        // A presenter that still shows a state is never queued, so a reused presenter starts with
        // no states.
        if (presenter == null || presenter.getStateCount() > 0) {
            return;
        }
        ArrayDeque<AbstractViewStatePresenter> recycled = mRecycled.get(stateId);
        if (recycled == null) {
            recycled = new ArrayDeque<AbstractViewStatePresenter>();
            mRecycled.put(stateId, recycled);
        }
        recycled.push(presenter);
    }

    @Override
    public void addPresenterCreator(int stateId, Class<? extends AbstractViewStatePresenter> presenterClass) {
        // Registers with style 0, the same value getPresenterStyleThemeAttr gives an unregistered
        // id.
        addPresenterCreator(stateId, presenterClass, 0);
    }

    @Override
    public void addPresenterCreator(int stateId, Class<? extends AbstractViewStatePresenter> presenterClass,
                                    int styleThemeAttr) {
        // An unregistered id reads as a null class and style 0. Registering the same class and
        // style again keeps the queued presenters.
        if (mPresenterCreators.get(stateId) != presenterClass
                || mPresenterStyles.get(stateId) != styleThemeAttr) {
            // Presenters built for the former registration must not be handed out any more.
            mRecycled.remove(stateId);
        }
        mPresenterCreators.put(stateId, presenterClass);
        mPresenterStyles.put(stateId, styleThemeAttr);
    }

    /**
     * Builds a presenter for the state from its registered class.
     *
     * @return The presenter, or null when no class is registered for the state.
     */
    protected AbstractViewStatePresenter createPresenter(Context context, int stateId) {
        final Class<? extends AbstractViewStatePresenter> presenterClass = mPresenterCreators.get(stateId);
        if (presenterClass == null) {
            return null;
        }
        try {
            // The class needs a no-argument constructor of any visibility. setAccessible lets a
            // private or package-private one be used.
            final Constructor<? extends AbstractViewStatePresenter> constructor =
                    presenterClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing constructor, an abstract class, or an exception thrown by the constructor
            // all surface as an IllegalArgumentException that carries the cause.
            throw new IllegalArgumentException("Unable to create presenter " + presenterClass.getName(), e);
        }
    }

    /**
     * @return The theme attribute registered with the state's presenter class, or 0.
     */
    public int getPresenterStyleThemeAttr(int stateId) {
        return mPresenterStyles.get(stateId, 0);
    }

    /**
     * Sets up a presenter built by {@link #createPresenter(Context, int)}.
     */
    protected void onPresenterCreated(Context context, AbstractViewStatePresenter presenter, int stateId) {
        // The style value is 0 when none was registered.
        presenter.setStyleResourceId(getPresenterStyleThemeAttr(stateId));
    }

    private AbstractViewStatePresenter takeRecycled(int stateId) {
        final ArrayDeque<AbstractViewStatePresenter> recycled = mRecycled.get(stateId);
        // poll gives null on an empty queue; the empty deque stays in mRecycled for later pushes.
        return recycled == null ? null : recycled.poll();
    }
}
