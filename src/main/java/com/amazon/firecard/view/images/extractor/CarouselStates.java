package com.amazon.firecard.view.images.extractor;

import androidx.collection.ArrayMap;

import com.amazon.firecard.utility.FireLog;

import java.util.Collection;

/**
 * Carousel state grouping carousel states for all carousels disambiguated by id.
 */
public class CarouselStates {

    private static final String TAG = FireLog.getTag(CarouselStates.class);

    private static CarouselStates sInstance;

    /**
     * Singleton getter for a CarouselStates instance.
     *
     * @return A single CarouselStates object to be used to hold state for all carousels.
     */
    public static CarouselStates getInstance() {
        if (sInstance == null) {
            sInstance = new CarouselStates();
        }
        return sInstance;
    }

    /**
     * Two levels: carousel id, then state class. One id holds at most one state of each class.
     */
    private final ArrayMap<String, ArrayMap<Class<? extends CarouselState>, CarouselState>> carouselStates
            = new ArrayMap<>();

    /**
     * Determine if carousel states exists in this collection for the provided ID.
     *
     * @param id for CarouselStates
     * @return true if a map of states exists for the provided ID. Else false.
     */
    public boolean contains(final String id) {
        return carouselStates.containsKey(id);
    }

    /**
     * Get or creates a {@link CarouselState} for {@code stateClass} from a CarouselStates with the id
     * specified via {@code id}.
     *
     * @param id           Associated id to get a CarouselState from
     * @param stateClass   to get or create
     * @param stateFactory to use if a state was not found
     * @param <S>          state type
     * @return a {@link CarouselState} for the provided {@code id} and {@code stateClass}
     * for this state collection.
     */
    public synchronized <S extends CarouselState> S get(String id,
                                           Class<S> stateClass,
                                           StateFactory<S> stateFactory) {
        ArrayMap<Class<? extends CarouselState>, CarouselState> state = carouselStates.get(id);
        if (state == null) {
            state = new ArrayMap<>();
            synchronized (this) {
                carouselStates.put(id, state);
            }
        }

        CarouselState carouselState = state.get(stateClass);
        // A stored value of another type, or a stored null, counts as absent and is replaced by a
        // new factory result.
        S specificState = stateClass.isInstance(carouselState)
                ? stateClass.cast(carouselState) : null;

        if (specificState == null) {
            specificState = stateFactory.create(id);
            // The factory result is stored even when null, so the next call for this id and class
            // tries the factory again.
            state.put(stateClass, specificState);
        }

        return specificState;
    }

    /**
     * Remove a CarouselStates from this container.
     * @param id the associate the CarouselStates to remove.
     */
    public synchronized void remove(final String id) {
        // All state classes for the id are dropped. The next get creates fresh instances, and
        // listeners registered on the old ones are not carried over.
        carouselStates.remove(id);
    }
    /**
     * Remove CarouselStates from this container.
     * @param ids the IDs to remove CarouselStates.
     */
    public synchronized void remove(final Collection<String> ids) {
        // Ids not present are ignored.
        carouselStates.removeAll(ids);
    }

    /**
     * Placeholder interface type which identifies all states that might wish to register listeners.
     */
    public interface CarouselState {

    }

    /**
     * Interface used to create new CarouselStates objects.
     * @param <S> the CarouselState
     */
    public interface StateFactory<S extends CarouselState> {
        /**
         * May return null; CarouselImageState's factory does when the template has no
         * CarouselProperties.
         */
        S create(final String id);
    }
}
