package com.amazon.firecard.utility;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * INTERFACE for components that need to perform initialization that is asynchronous or
 * expensive in computation. Does not use {@link java.util.concurrent.Future} in favor of
 * a callback model.
 * @param <T> the initialized type
 */
public interface Initialized<T> {

    /**
     * Implementation to either invoke {@code listener} immediately or defer
     * its invocation to a later time.
     * @param listener the callback to invoke once the component is initialized; or null.
     */
    void addInitializationListener(InitializationListener<T> listener);

    /**
     * Implementation to unregister a given {@code listener}, if registered.
     * @param listener the callback to remove; if null, return immediately.
     */
    void removeInitializationListener(InitializationListener<T> listener);

    /**
     * @return {@code true} after a given component's initialization has completed
     */
    boolean isInitialized();

    /**
     * Interface to invoke when the generic {@link Initialized} component has completed
     * initialization.
     * @param <T> the initialized type
     */
    interface InitializationListener<T> {
        void onInitialized(T initialized);
    }

    class InitializationHandler<T extends Initialized> implements Initialized<T> {

        private final Object initLock = new Object();
        private final ArraySet<InitializationListener<T>> listeners = new ArraySet<>();

        private final T initializer;
        private final AtomicInteger initCount;

        private InitializationHandler(T initialized, int initCount) {
            // The count starts at dependencies + 1: one decrement per dependency plus one from the
            // owner's own setInitialized call.
            this.initCount = new AtomicInteger(initCount);
            this.initializer = Objects.requireNonNull(initialized);
        }

        /**
         * Create a new {@link InitializationHandler}, which becomes initialized once
         * {@link #setInitialized()} has been called and all {@code dependencies} are initialized.
         * @param initialized the component passed to the listeners
         * @param dependencies the components that must be initialized first; may be null
         */
        public static <T extends Initialized> InitializationHandler<T> create(T initialized, Initialized<?>... dependencies) {
            if (dependencies == null)
                dependencies = new Initialized[0];
            final InitializationHandler<T> initHandler = new InitializationHandler<>(initialized, dependencies.length + 1);
            final InitializationListener listener = new InitializationListener() {
                // The weak reference keeps dependencies, which hold this listener, from keeping
                // the handler alive.
                final Reference<InitializationHandler<T>> initHandlerRef = new WeakReference<>(initHandler);
                @Override
                public void onInitialized(Object ignored) {
                    InitializationHandler<T> initHandler = initHandlerRef.get();
                    if (initHandler != null)
                        initHandler.setInitialized();
                }
            };
            for (Initialized<?> dependency : dependencies) {
                // A dependency that is already initialized may call back at once, decrementing the
                // count before create returns.
                dependency.addInitializationListener(listener);
            }
            return initHandler;
        }

        @Override
        public void addInitializationListener(InitializationListener<T> listener) {
            if (listener == null)
                return;

            synchronized (initLock) {
                if (isInitialized()) {
                    // The listener runs while initLock is held, so it must not block on another
                    // thread that needs this lock.
                    listener.onInitialized(this.initializer);
                } else {
                    this.listeners.add(listener);
                }
            }
        }

        @Override
        public void removeInitializationListener(InitializationListener<T> listener) {
            if (listener == null)
                return;

            synchronized (initLock) {
                this.listeners.remove(listener);
            }
        }

        @Override
        public boolean isInitialized() {
            // The count can go below zero on extra setInitialized calls, and those still count as
            // initialized.
            return this.initCount.get() <= 0;
        }

        /**
         * Invoke any {@link InitializationListener} instances that have been successfully
         * registered with this handler with the {@link #initializer}.
         */
        public void setInitialized() {
            // skip if initialization is not complete
            if (this.initCount.decrementAndGet() > 0)
                return;

            // Listeners are copied and cleared under the lock, then called outside it, so a
            // callback can add or remove listeners. Each is called only once.
            final List<InitializationListener<T>> _listeners = new ArrayList<>(this.listeners.size());
            synchronized (this.initLock) {
                for (int i = 0; i < this.listeners.size(); i++){
                    _listeners.add(this.listeners.valueAt(i));
                }
                this.listeners.clear();
            }
            // A listener added after the count reaches zero is called directly by
            // addInitializationListener, not from here.
            for (int i = 0, l = _listeners.size(); i < l; i++) {
                _listeners.get(i).onInitialized(this.initializer);
            }
        }
    }
}
