package com.amazon.firelauncher;

import android.os.Bundle;

/**
 * Base controller with optional state saving. Override only the methods needed
 */
public abstract class Controller {

    /**
     * The base ignores savedState. A subclass reads back what its saveState wrote.
     */
    public Controller(Bundle savedState) {
    }

    public void saveState(Bundle outState) {
    }
}
