package com.amazon.firelauncher.utils;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import androidx.collection.SimpleArrayMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

public final class Utils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private Utils() {
        throw new UnsupportedOperationException("Can't instantiate Utils");
    }

    /**
     * Walks up from childInParent and returns the view whose parent is parentDesc. Example: for A
     * inside B inside C, with parentDesc C, it returns B. If the walk reaches a null parent it
     * returns null. If it stops at a non-View parent, it returns the topmost View reached.
     */
    public static View findDirectChildInParent(final View childInParent, final ViewParent parentDesc) {
        ViewParent grandParent;
        View child = childInParent;
        for (grandParent = child.getParent(); grandParent != parentDesc && grandParent instanceof View; grandParent = child.getParent()) {
            child = (View)grandParent;
        }
        return grandParent == null ? null : child;
    }

    public static void commitPreferenceEdit(final SharedPreferences.Editor editor) {
        commitPreferenceEdit(editor, null);
    }

    /**
     * On the main thread, apply() queues the write without blocking, or commit() runs on the given
     * executor to keep disk I/O off that thread. Off the main thread, commit() blocks until the
     * write finishes.
     */
    public static void commitPreferenceEdit(final SharedPreferences.Editor editor, final Executor executor) {
        if (Utils.isMainThread()) {
            if (executor == null) {
                editor.apply();
            } else {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        editor.commit();
                    }
                });
            }
        } else {
            editor.commit();
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * Returns true if the runnable ran synchronously, or false if it was posted to run later on
     * the main looper.
     */
    public static boolean runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return true;
        }

        MAIN_HANDLER.post(runnable);
        return false;
    }

    /**
     * Convenience method that asserts the method could only be invoked from the main thread.
     * @param method the method name to use in assertion messages
     */
    public static void assertMainThread(String method) {
        if (!isMainThread()) {
            // AssertionError is an Error, so catch (Exception) blocks do not swallow it.
            throw new AssertionError("Method " + method + "can only be called from the main thread");
        }
    }

    /**
     * Copies the stream into destination, overwriting it. Returns false on an IOException while
     * opening, copying or closing, and the file may then be partly written.
     */
    public static boolean download(final URL source,
                                   final File destination) {
        InputStream input = null;
        BufferedInputStream bufferedInput = null;
        FileOutputStream output = null;
        try {
            input = source.openConnection().getInputStream();
            bufferedInput = new BufferedInputStream(input);
            output = new FileOutputStream(destination);

            // 1024 * 1024 = 1 MiB buffer, allocated once per call.
            final byte[] buffer = new byte[1024*1024];
            int read;
            do {
                read = bufferedInput.read(buffer);
                // -1 marks end of stream. A read may return fewer bytes than the buffer holds, so
                // only read bytes are written.
                if (read == -1) break;
                output.write(buffer, 0, read);
            } while (true);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                // Output is closed first so its bytes are flushed before the inputs are released.
                if (output != null) output.close();
                if (bufferedInput != null) bufferedInput.close();
                if (input != null) input.close();
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Follows getCause() only while the current throwable is an Exception. Example: a
     * RuntimeException caused by an IOException caused by an OutOfMemoryError returns the
     * OutOfMemoryError. An Error is returned as is, even when it has a cause.
     */
    public static Throwable getInnermostException(Throwable t) {
        if (!(t instanceof Exception)) return t;
        Exception e = (Exception) t;
        if (e.getCause() != null) return getInnermostException(e.getCause());
        return e;
    }

    /**
     * Simple wrapper for a "frozen" {@link SimpleArrayMap}, that is, a read-only
     * version of the original one. This works by wrapping the instance into a
     * delegation proxy. Note that successive calls to this method wrap the
     * previous instance, so replacing the original map with the unmodifiable
     * one is a safer option.
     * @param baseMap the original map to make unmodifiable (should not be a previously
     *      wrapped instance, but it is correctly handled to be more permissive)
     * @return the wrapped map, read-only
     */
    public static <K, V> SimpleArrayMap<K, V> unmodifiableSimpleArrayMap(
            final SimpleArrayMap<K, V> baseMap) {
        // The proxy's own storage stays empty, and every overridden read goes to baseMap. Later
        // changes made directly to baseMap therefore show through. clear, put, putAll, remove,
        // removeAt and setValueAt throw.
        return new SimpleArrayMap<K, V>() {
            @Override
            public void clear() {
                throw new UnsupportedOperationException("Can't modify unmodifiableSimpleArrayMap");
            }

            @Override
            public void ensureCapacity(int minimumCapacity) {
                baseMap.ensureCapacity(minimumCapacity);
            }

            @Override
            public boolean containsKey(Object key) {
                return baseMap.containsKey(key);
            }

            @Override
            public int indexOfKey(Object key) {
                return baseMap.indexOfKey(key);
            }

            @Override
            public boolean containsValue(Object value) {
                return baseMap.containsValue(value);
            }

            @Override
            public V get(Object key) {
                return baseMap.get(key);
            }

            @Override
            public V getOrDefault(Object key, V defaultValue) {
                return baseMap.getOrDefault(key, defaultValue);
            }

            @Override
            public K keyAt(int index) {
                return baseMap.keyAt(index);
            }

            @Override
            public V valueAt(int index) {
                return baseMap.valueAt(index);
            }

            @Override
            public V setValueAt(int index, V value) {
                throw new UnsupportedOperationException(
                        "Can't modify unmodifiableSimpleArrayMap");
            }

            @Override
            public boolean isEmpty() {
                return baseMap.isEmpty();
            }

            @Override
            public V put(K key, V value) {
                throw new UnsupportedOperationException("Can't modify unmodifiableSimpleArrayMap");
            }

            @Override
            public void putAll(SimpleArrayMap<? extends K, ? extends V> array) {
                throw new UnsupportedOperationException("Can't modify unmodifiableSimpleArrayMap");
            }

            @Override
            public V remove(Object key) {
                throw new UnsupportedOperationException("Can't modify unmodifiableSimpleArrayMap");
            }

            @Override
            public V removeAt(int index) {
                throw new UnsupportedOperationException("Can't modify unmodifiableSimpleArrayMap");
            }

            @Override
            public int size() {
                return baseMap.size();
            }

            @Override
            public boolean equals(Object object) {
                return baseMap.equals(object);
            }

            @Override
            public int hashCode() {
                return baseMap.hashCode();
            }

            @Override
            public String toString() {
                return baseMap.toString();
            }
        };
    }

    /**
     * Convenience helper class, managing {@link WeakReference} automatically, using a pool,
     * so that the same reference is returned for the same item while it is still referenced.
     */
    public static class WeakReferencePool<T> {
        /** The {@link ReferenceQueue} associated with the created references, may be {@code null} */
        private final ReferenceQueue<T> queue;
        /** Pool where the managed weak references are stored */
        private final Map<T, WeakReference<T>> pool;

        /**
         * Default constructor
         */
        public WeakReferencePool() {
            this(null);
        }

        /**
         * Constructor for a specific reference queue
         * @param queue the reference queue to use
         */
        public WeakReferencePool(ReferenceQueue<T> queue) {
            this(-1, queue);
        }

        /**
         * Constructor for a specific initial capacity of the underlying weak map used
         * internally to recycle previously created references
         * @param initialCapacity the initial capacity needed
         * @param queue the reference queue to use
         */
        public WeakReferencePool(int initialCapacity, ReferenceQueue<T> queue) {
            // A negative capacity selects the WeakHashMap default, since its capacity constructor
            // rejects negative values.
            this.pool = (initialCapacity < 0) ?
                            new WeakHashMap<T, WeakReference<T>>() :
                            new WeakHashMap<T, WeakReference<T>>(initialCapacity);
            this.queue = queue;
        }

        /**
         * Returns a weak reference for the provided item, either from the pool
         * or by creating a new one.
         * @param item the item to point to using the reference
         * @return the weak reference corresponding to the item (retrieved from
         *      the pool unless it was not previously referenced)
         */
        public WeakReference<T> referenceFor(final T item) {
            // Null items all share one constant reference and never enter the pool.
            if (item == null) return nullReference();
            WeakReference<T> ref = pool.get(item);
            // Entries vanish once their item is collected, because the map holds keys weakly. A
            // cleared reference is replaced rather than returned.
            if ((ref == null) || (ref.get() == null)) {
                // When a queue is set, each new reference is registered with it so callers can
                // observe clearing. The value is itself weak, so it does not keep the key
                // reachable.
                ref = (queue == null) ? new WeakReference<>(item) : new WeakReference<>(item, queue);
                pool.put(item, ref);
            }
            return ref;
        }

        /**
         * Returns a shared existing instance not actually pointing to any object.
         * @return a reference pointing to null.
         */
        public static <T> WeakReference<T> nullReference() {
            // The cast cannot yield a wrongly typed value, because get() on this reference only
            // ever returns null.
            @SuppressWarnings("unchecked")
            final WeakReference<T> unchecked = (WeakReference<T>) NULL_REF;
            return unchecked;
        }

        /** Constant instance of a {@link WeakReference} to null used in {@link #nullReference()} */
        private static final WeakReference<?> NULL_REF = new WeakReference<Object>(null);
    }

    /**
     * Convenience method to check view belongs to a 'For You' tab or not.
     * @param targetDesc identifies the view target feature
     * @return true if this is a tab target; else false
     */
    public static boolean isTabTarget(final String targetDesc) {
        // Case-sensitive substring match anywhere in targetDesc. Null returns false.
        return targetDesc != null && targetDesc.contains("FOR_YOU_");
    }

    /**
     * Convenience method to check view belongs to a feature rotator or not.
     * @param targetDesc identifies the view target feature
     * @return true if this is a feature rotator target; else false
     */
    public static boolean isFeatureRotatorTarget(final String targetDesc) {
        // Same rule as isTabTarget(), with a different marker.
        return targetDesc != null && targetDesc.contains("FEATURE_ROTATOR_");
    }
}
