// Stand-in for the retail demo mode library, written from the launcher's calls.
package com.amazon.kor.demo.lib;

/** Told when the device enters or leaves demo mode. */
public interface DemoFlagObserver {
    void demoFlagChanged(boolean isDemo);
}
