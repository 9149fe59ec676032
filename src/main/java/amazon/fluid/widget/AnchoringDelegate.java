package amazon.fluid.widget;

import java.util.Collection;

/**
 * Places the presentations of state presenters inside a container.
 */
public interface AnchoringDelegate {

    /**
     * Called before a batch of state changes is presented.
     */
    void beginUpdate(Collection<State> statesToRemove, Collection<State> statesToAdd);

    /**
     * Puts the presenter's presentation at its anchor point, adding it when it isn't shown yet.
     */
    void anchorPresenter(AbstractViewStatePresenter presenter);

    /**
     * Takes the presenter's presentation out of the container.
     */
    void removePresenter(AbstractViewStatePresenter presenter);

    /**
     * Called after a batch of state changes has been presented.
     */
    void endUpdate();
}
