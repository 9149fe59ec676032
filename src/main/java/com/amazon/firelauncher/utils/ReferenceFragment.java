package com.amazon.firelauncher.utils;

import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazon.firecard.utility.FireLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Retain views and other references across changes in FragmentManager.
 */
public class ReferenceFragment extends Fragment {

  /**
   * Creator of references.
   */
  public interface Creator<T> {
    /**
     * Create a reference of the requested type to a resource.
     */
    T create();
  }


  /** Tag for logging. */
  private static final String TAG = FireLog.getTag(ReferenceFragment.class);
  /** Tag for fragment. */
  private static final String FRAGMENT_KEY = ReferenceFragment.class.getName();

  /**
   * Holds the retained resources by key. A key stored with null looks absent to get, which will
   * create the resource again.
   */
  private final Map<String, Object> references = Collections.synchronizedMap(new HashMap<String, Object>());

  /**
   * Per-key lock objects. A lock is registered when creation for that key starts and removed once
   * the result is stored. Different keys never share a lock.
   */
  private final ConcurrentHashMap<String, Object> syncs = new ConcurrentHashMap<>();

  /**
   * Create a reference fragment.
   */
  public ReferenceFragment() {
    super();
    // retained across configuration changes
    setRetainInstance(true);
  }

  /**
   * Get a resource from memory or have a creator create it for you:
   * <pre>
   *   MyResource r = ReferenceFragment.get(fm).get(
   *     MyResource.class.getSimpleName(),
   *     new Creator{MyResource} {
   *       MyResource create()
   *       {
   *         return new MyResource();
   *       }
   *     } );
   *     </pre>
   *
   * Creation for the same key is serialized across threads; a thread that waited on another thread's creation
   * gets the created resource.
   *
   * @param key the unique "key" of the resource. Recommended to use SomeClass.class.getSimpleName()
   * @param creator the creator that will create a resource if not provided
   * @return the resource previously stored or created by the creator
   */
  public <T> T get(final String key, final Creator<T> creator) {
    Object object = references.get(key);

    // With a null creator this is a plain lookup, and it may return null.
    if (object == null && creator != null) {
      // Using a concurrent map. So... putIfAbsent
      // Register a temporary lock object for the key, or reuse the one another thread already registered.
      final Object newSync = new Object();
      // putIfAbsent is atomic, so all threads racing on the same missing key agree on one lock
      // object.
      final Object sync = syncs.putIfAbsent(key, newSync);
      // If the previous value is null, then we are the original and our own object is the lock.
      final Object tempSync = (sync == null) ? newSync : sync;

      synchronized (tempSync) {
        // double-checked. it would be locked for the creation of the resource if it took a long time
        object = references.get(key);
        if (object == null) {
          object = creator.create();
          references.put(key, object);
          // The lock is dropped only after the resource is stored. A thread arriving later either
          // finds the resource directly or registers a fresh lock and finds it inside.
          syncs.remove(key);
        } else if (FireLog.isLoggable(TAG, Log.WARN)) {
          final boolean isMainThread = Thread.currentThread() == Looper.getMainLooper().getThread();
          // Reaching here means this thread waited on another thread's creation. The exception
          // only supplies a stack trace for the log.
          FireLog.w(TAG, (isMainThread ? "Main" : "A") + " thread was blocked acquiring " + key + ".", new Exception());
        }
      }
    }

    // Unchecked cast: a stored value of another type fails with ClassCastException where the
    // caller assigns it.
    return (T) object;
  }

  /**
   * Force a resource into the fragment. Replaces any that may be in it already.
   *
   * @param key the unique key of the resource. Recommended to use SomeClass.class.getSimpleName()
   * @param object the resource to store
   */
  public <T> void put(final String key, final T object) {
    references.put(key, object);
  }

  /**
   * Remove a resource from the fragment.
   *
   * @param key the unique key of the resource. Recommended to use SomeClass.class.getSimpleName()
   * @return the resource that was removed
   */
  public <T> T remove(final String key) {
    return (T) references.remove(key);
  }

  /**
   * Get the default reference fragment for this manager. If it didn't exist, create it.
   */
  public static ReferenceFragment get(final FragmentManager fragmentManager) {
    return get(fragmentManager, FRAGMENT_KEY);
  }

  /**
   * Get the specially named fragment for this manager. If it didn't exist, create it.
   */
  public static ReferenceFragment get(final FragmentManager fragmentManager, final String tag) {
    ReferenceFragment out = (ReferenceFragment) fragmentManager.findFragmentByTag(tag);

    if (out == null) {
      out = new ReferenceFragment();
      final FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.add(out, tag);
      // commit() schedules the add rather than running it, so findFragmentByTag can still miss
      // this instance until the transaction executes.
      ft.commit();
    }

    return out;
  }

  /**
   * Clear this fragment of all resources.
   */
  public void clear() {
    references.clear();
  }
}
