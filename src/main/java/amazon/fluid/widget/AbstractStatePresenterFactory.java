package amazon.fluid.widget;

import android.content.Context;

/**
 * Supplies the presenters that show the states of a container.
 */
public abstract class AbstractStatePresenterFactory {

    /**
     * @return A presenter for the state, reused from the recycled ones when possible, or null when
     * the factory knows no presenter for it.
     */
    public abstract AbstractViewStatePresenter getPresenter(Context context, int stateId);

    /**
     * Takes back a presenter that shows no state any more, for reuse.
     */
    public abstract void recyclePresenter(int stateId, AbstractViewStatePresenter presenter);

    /**
     * Makes states of the given id shown by the given presenter class, which needs a constructor
     * without arguments.
     */
    public abstract void addPresenterCreator(int stateId,
            Class<? extends AbstractViewStatePresenter> presenterClass);

    /**
     * As {@link #addPresenterCreator(int, Class)}, with the theme attribute holding the
     * presentation's style.
     */
    public abstract void addPresenterCreator(int stateId,
            Class<? extends AbstractViewStatePresenter> presenterClass, int styleThemeAttr);
}
