package amazon.fluid.widget;

import android.util.SparseArray;

import java.lang.reflect.Constructor;

/**
 * Hands out the states of one container. Each id maps to a single state instance, so the state
 * that was applied can later be fetched again to be removed.
 */
public abstract class AbstractStateFactory {

    private final SparseArray<State> mStates = new SparseArray<State>();

    private final SparseArray<Class<? extends State>> mStateCreators = new SparseArray<Class<? extends State>>();

    /**
     * @param stateId The id of the state.
     * @return The state for this id, created on first request.
     */
    public State getState(int stateId) {
        State state = mStates.get(stateId);
        if (state == null) {
            final Class<? extends State> creator = mStateCreators.get(stateId);
            state = creator != null ? instantiate(creator, stateId) : createState(stateId);
            mStates.put(stateId, state);
        }
        return state;
    }

    /**
     * Makes states of the given id instances of the given class. The class needs a public
     * constructor taking the state id, or a public constructor without arguments.
     */
    public void setStateCreator(int stateId, Class<? extends State> stateClass) {
        if (mStateCreators.get(stateId) != stateClass) {
            mStateCreators.put(stateId, stateClass);
            // A state made by another class is dropped so the next request builds the new kind.
            mStates.remove(stateId);
        }
    }

    /**
     * Creates the state of an id that has no state creator.
     */
    protected abstract State createState(int stateId);

    private static State instantiate(Class<? extends State> stateClass, int stateId) {
        try {
            try {
                final Constructor<? extends State> withId = stateClass.getConstructor(int.class);
                return withId.newInstance(stateId);
            } catch (NoSuchMethodException e) {
                return stateClass.getConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Unable to create state " + stateClass.getName(), e);
        }
    }
}
