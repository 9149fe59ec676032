package amazon.fluid.widget;

import android.content.Context;

import java.util.List;

/**
 * A view that shows states applied to it through presenters.
 *
 * @param <F> The kind of factory that hands out this container's states.
 */
public interface StateContainer<F extends AbstractStateFactory> {

    F getStateFactory();

    AbstractStatePresenterFactory getStatePresenterFactory();

    /**
     * Applies a state; it is presented shortly after, on the UI thread.
     */
    void applyState(State state);

    void removeState(State state);

    void clearStates();

    /**
     * @return The states currently applied.
     */
    List<State> getStates();

    /**
     * @return The context presenters create their views in.
     */
    Context getPresentationContext();
}
