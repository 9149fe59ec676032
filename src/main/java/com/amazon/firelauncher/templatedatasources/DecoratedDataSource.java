/*
 * Base decorator that holds another DataSource and forwards every DataSource call to it unchanged,
 * also exposing it through Wrapper.unwrap. Subclasses override only the calls whose results they
 * alter. Everything else, including listener registration and teardown, reaches the wrapped
 * source.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firecard.utility.Wrapper;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class DecoratedDataSource<T> implements DataSource<T>, Wrapper<DataSource<T>> {

    protected final DataSource<T> decorated;

    public DecoratedDataSource(DataSource<T> decorated) {
        // Fails at construction rather than on the first forwarded call.
        Objects.requireNonNull(decorated, "Cannot decorate null data source");
        this.decorated = decorated;
    }

    @Override
    public DataSource<T> unwrap() {
        // Removes only one layer; if the wrapped source is itself a decorator, callers must unwrap
        // again to reach the innermost source.
        return decorated;
    }

    @Override
    public Set<Filterable.Filter<T>> getFilters() {
        return decorated.getFilters();
    }

    @Override
    public boolean setFilters(Set<Filterable.Filter<T>> filters) {
        return decorated.setFilters(filters);
    }

    @Override
    public void refreshItems() {
        decorated.refreshItems();
    }

    @Override
    public int getCount() {
        return decorated.getCount();
    }

    @Override
    public int peekCount() {
        return decorated.peekCount();
    }

    @Override
    public boolean peekEmpty() {
        return decorated.peekEmpty();
    }

    /**
     * Any IndexOutOfBoundsException comes from the wrapped source.
     */
    @Override
    public T getItem(int position) throws IndexOutOfBoundsException {
        return decorated.getItem(position);
    }

    @Override
    public List<T> getItems() {
        return decorated.getItems();
    }

    @Override
    public void addItem(T newItem) {
        decorated.addItem(newItem);
    }

    @Override
    public T setItem(int position, T newItem) throws IndexOutOfBoundsException {
        return decorated.setItem(position, newItem);
    }

    @Override
    public T removeItem(int position) throws IndexOutOfBoundsException {
        return decorated.removeItem(position);
    }

    @Override
    public void registerListener(DataSourceListener<T> listener) {
        // Listeners are stored on the wrapped source, so this decorator holds no listener state,
        // and getListenerCount reports the wrapped source's count.
        decorated.registerListener(listener);
    }

    @Override
    public void unregisterListener(DataSourceListener<T> listener) {
        decorated.unregisterListener(listener);
    }

    @Override
    public boolean isInitialized() {
        return decorated.isInitialized();
    }

    @Override
    public int getListenerCount() {
        return decorated.getListenerCount();
    }

    @Override
    public void tearDown() {
        decorated.tearDown();
    }
}
