package amazon.fluid.widget;

import android.util.SparseArray;

/**
 * Says which states share one presenter. States of one association are shown by the same
 * presenter instance while any of them is applied.
 */
public class PresenterCachePolicy {

    private final SparseArray<int[]> mAssociations = new SparseArray<int[]>();

    /**
     * Associates the given states with each other. Adding the same association again changes
     * nothing.
     */
    public void addAssociation(int... stateIds) {
        for (int stateId : stateIds) {
            mAssociations.put(stateId, stateIds.clone());
        }
    }

    /**
     * @return The ids of the association the state belongs to, itself included, or null when it
     * shares its presenter with no other state.
     */
    public int[] getStateAssociations(int stateId) {
        return mAssociations.get(stateId);
    }
}
