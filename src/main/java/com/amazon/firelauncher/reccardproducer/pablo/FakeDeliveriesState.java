/*
 * Feature state with a fixed answer set at construction. The public field can be changed directly,
 * and evaluate never alters it.
 */
package com.amazon.firelauncher.reccardproducer.pablo;

public class FakeDeliveriesState implements CachedFeatureState {
    public boolean upnextEnabled;

    public FakeDeliveriesState(boolean upnextEnabled) {
        this.upnextEnabled = upnextEnabled;
    }

    @Override
    public boolean enabled() {
        return upnextEnabled;
    }

    @Override
    public void evaluate() {
        // Fixed state, nothing to evaluate
    }
}
