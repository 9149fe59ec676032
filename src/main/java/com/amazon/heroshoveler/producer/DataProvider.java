package com.amazon.heroshoveler.producer;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Source of the data a producer turns into cards. Subclasses fetch the data in
 * {@link #getExternalData(Bundle)} and hand every result to the registered listeners through
 * {@link #notifyListeners(Object)}. A listener may deregister itself while being notified.
 *
 * @param <T> the type of data delivered
 */
public abstract class DataProvider<T> {

    /**
     * Receives the data a provider delivers.
     */
    public interface Listener<T> {
        void onDataReceived(T data);
    }

    protected final Context context;
    private final List<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    public DataProvider(Context context) {
        this.context = context;
    }

    /**
     * Asks for the data. Listeners hear of it only if the provider decides to deliver any.
     *
     * @param bundle the request's options, may be null
     */
    public void getData(Bundle bundle) {
        getExternalData(bundle);
    }

    /**
     * Fetches the data for a request and delivers it through {@link #notifyListeners(Object)}.
     *
     * @param bundle the request's options, may be null
     */
    protected abstract void getExternalData(Bundle bundle);

    protected void notifyListeners(T data) {
        for (final Listener<T> listener : listeners) {
            listener.onDataReceived(data);
        }
    }

    public void registerListener(Listener<T> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void deregisterListener(Listener<T> listener) {
        listeners.remove(listener);
    }
}
