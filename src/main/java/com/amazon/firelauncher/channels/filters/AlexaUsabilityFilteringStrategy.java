/*
 * Hides cards according to whether Alexa is usable. When it is usable, cards whose
 * HIDE_WITH_ALEXA_ENABLED extra equals "true" are hidden; otherwise cards of the Alexa content
 * type are hidden. The current choice lives in an atomic reference that the usability listener
 * updates, and getCardFilters seeds it from the current state if the listener has not fired yet.
 * Listeners are notified only when the chosen set actually changes.
 */
package com.amazon.firelauncher.channels.filters;

import android.content.Context;

import com.amazon.firecard.alexastateclient.AlexaState;
import com.amazon.firelauncher.templatedatasources.Filterable;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class AlexaUsabilityFilteringStrategy extends BaseFilteringStrategy {
    private static final Set<Filterable.Filter<LauncherCard>> ALEXA_DISABLED_FILTERS =
        Collections.singleton(new ContentTypeCardFilter("CONTENT_TYPE_ALEXA"));
    private static final Set<Filterable.Filter<LauncherCard>> ALEXA_ENABLED_FILTERS =
        Collections.singleton(new CardExtraFilter("HIDE_WITH_ALEXA_ENABLED", Boolean.TRUE.toString()));
    /**
     * Null until the first usability callback or the first getCardFilters call; afterwards it
     * always holds one of the two constant sets, so a reference comparison tells them apart.
     */
    private final AtomicReference<Set<Filterable.Filter<LauncherCard>>> filterSet = new AtomicReference<>();


    private final AlexaState alexaState;
    public AlexaUsabilityFilteringStrategy(final AlexaState alexaState) {
        this.alexaState = alexaState;
        // Instance field initializers run before this constructor body, so the listener registered
        // here is already non-null.
        this.alexaState.addListener(alexaUsabilityListener);
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getCardFilters(Context context) {
        // The filter is normally set via the alexaUsabilityListener, but if it has not fired yet
        // this initializes it from the latest alexa state.
        if (filterSet.get() == null) {
            // compareAndSet keeps any value the listener stored between the null check and this
            // line.
            filterSet.compareAndSet(null, alexaState.isUsable() ? ALEXA_ENABLED_FILTERS : ALEXA_DISABLED_FILTERS);
        }
        return filterSet.get();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        alexaState.removeListener(alexaUsabilityListener);
    }


    private void setFilter(final boolean isAlexaUsable){
        Set<Filterable.Filter<LauncherCard>> newFilterSet = isAlexaUsable ? ALEXA_ENABLED_FILTERS : ALEXA_DISABLED_FILTERS;
        // Because both sets are constants, a different reference means the usable state flipped or
        // the reference was still null; repeated callbacks with the same state send no
        // notification.
        if(filterSet.getAndSet(newFilterSet) != newFilterSet) {
            super.notifyListeners();
        }
    }

    final AlexaState.AlexaStateChangeListener alexaUsabilityListener = new AlexaState.AlexaStateChangeListener() {
        @Override
        public void onUsabilityChange(AlexaState alexaState) {
            setFilter(alexaState.isUsable());
        }
    };
}
