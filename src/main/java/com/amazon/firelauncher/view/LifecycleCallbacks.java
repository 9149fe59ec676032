package com.amazon.firelauncher.view;

import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Interface defining callbacks that are intended to align with lifecycle callbacks.
 *
 * They are relayed from activities/fragments, etc. and may be useful for organizing centralized dependencies.
 */
public interface LifecycleCallbacks {

    /**
     * Null when there is no saved state to restore.
     */
    void onCreate(@Nullable Bundle savedInstanceState);

    void onDestroy();

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    /**
     * Non-null. Implementers write the state they want restored into it.
     */
    void onSaveInstanceState(@Nonnull Bundle savedInstanceState);
}
