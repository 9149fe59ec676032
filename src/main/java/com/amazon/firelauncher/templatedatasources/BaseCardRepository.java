/*
 * Holds the listener set and filter set shared by card repositories, and gives subclasses notify
 * methods that pass each listener a read-only view of the changed cards. Listeners sit in a
 * copy-on-write set, so adding or removing one during a notification does not disturb the loop in
 * progress. The filter field is read and written under the instance lock.
 */
package com.amazon.firelauncher.templatedatasources;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Card repository which holds {@link LauncherCard}.
 *
 * Supports thread-safe notifications into callbacks {@link OnCardsChangedListener}.
 *
 * Does not make any assumption about if underlying data source is thread-safe or not.
 */
public abstract class BaseCardRepository implements CardRepository {
    private final Set<OnCardsChangedListener> listeners = new CopyOnWriteArraySet<>();
    private Set<Filterable.Filter<LauncherCard>> filters = null;

    @Override
    public void tearDown() {
        // Drops every listener but leaves the filters in place.
        listeners.clear();
    }

    @Override
    public Set<Filterable.Filter<LauncherCard>> getFilters() {
        synchronized (this) {
            return filters;
        }
    }

    @Override
    public boolean setFilters(final Set<Filterable.Filter<LauncherCard>> filters) {
        synchronized (this) {
            // Returns true only when the new set differs by equals. A different set object with
            // the same contents returns false and keeps the stored copy.
            if (!Objects.equals(filters, this.filters)) {
                // Stores a copy, so later changes to the caller's set do not reach the repository.
                this.filters = new HashSet<>(filters);
                return true;
            }
            return false;
        }
    }

    @Override
    public void addOnCardsChangedListener(final OnCardsChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnCardsChangedListener(final OnCardsChangedListener listener) {
        listeners.remove(listener);
    }

    protected void notifyOnAdded(final List<LauncherCard> cards) {
        // The unmodifiable wrapper stops listeners from changing the list, but it does not copy
        // it, so they still see later changes made by the caller.
        final List<LauncherCard> immutableCards = Collections.unmodifiableList(cards);
        for (OnCardsChangedListener listener : listeners) {
            listener.onCardsAdded(immutableCards);
        }
    }

    protected void notifyOnRefreshed(final List<LauncherCard> cards) {
        final List<LauncherCard> immutableCards = Collections.unmodifiableList(cards);
        for (OnCardsChangedListener listener : listeners) {
            listener.onCardsRefreshed(immutableCards);
        }
    }

    protected void notifyOnRemoved(final List<LauncherCard> cards) {
        final List<LauncherCard> immutableCards = Collections.unmodifiableList(cards);
        for (OnCardsChangedListener listener : listeners) {
            listener.onCardsRemoved(immutableCards);
        }
    }
}
