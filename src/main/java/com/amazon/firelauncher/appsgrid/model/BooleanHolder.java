/*
 * Holds one boolean for the ValueHolder interface, and stores false when put gets null so get
 * never returns null.
 */
package com.amazon.firelauncher.appsgrid.model;

public class BooleanHolder implements ValueHolder<Boolean> {
    private boolean value;
    @Override
    public void put(Boolean newValue) {
        if (newValue == null) {
            this.value = false;
        } else {
            this.value = newValue;
        }
    }

    @Override
    public Boolean get() {
        return value;
    }
}
