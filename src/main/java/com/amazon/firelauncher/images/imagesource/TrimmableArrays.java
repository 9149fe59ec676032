package com.amazon.firelauncher.images.imagesource;

import android.util.SparseArray;
import android.util.SparseIntArray;

/**
 * Tightly coupled classes maintaining dynamic arrays which can be efficiently trimmed from an index.
 */
class TrimmableArrays {
    public interface Trimmable extends TrimmableInternal {
        /**
         * Remove the item with the given key and all items after it, if the key is present.
         */
        public void trim(int keyInclusive);
    }

    /**
     * SparseIntArray and SparseArray already provide these public methods, so the subclasses
     * implement them without extra code.
     */
    private interface TrimmableInternal {
        public int size();
        public int indexOfKey(int key);
        public void removeAt(int index);
    }

    private static void trim(final TrimmableInternal trimmableIntArray, final int fromKey) {
        // If the key is absent, nothing is removed, even when larger keys exist.
        final int startIdx = trimmableIntArray.indexOfKey(fromKey);
        if (startIdx < 0) {
            return;
        }
        // Removes from the end down, so the positions still to be removed do not shift.
        for (int i = trimmableIntArray.size() - 1; i >= startIdx; i--) {
            trimmableIntArray.removeAt(i);
        }
    }

    public static class TrimmableIntArray extends SparseIntArray implements Trimmable {
        @Override
        public void trim(final int fromKey) {
            TrimmableArrays.trim(this, fromKey);
        }
    }

    public static class TrimmableArray<T> extends SparseArray<T> implements Trimmable {
        @Override
        public void trim(final int fromKey) {
            TrimmableArrays.trim(this, fromKey);
        }
    }
}
