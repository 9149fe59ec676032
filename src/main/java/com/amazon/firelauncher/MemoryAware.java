package com.amazon.firelauncher;

/**
 * A page that can drop its memory-heavy state when the system runs low on memory and rebuild it
 * when memory is available again.
 */
public interface MemoryAware {

    /**
     * Called when the launcher is asked to trim its memory.
     * @param level the level passed to {@link android.content.ComponentCallbacks2#onTrimMemory}.
     */
    void onTrimMemory(int level);

    /**
     * Called when the launcher is visible again after a memory trim.
     */
    void onMemoryRestored();
}
