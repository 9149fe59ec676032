package com.amazon.firelauncher.weblab;

import java.util.concurrent.TimeoutException;

/**
 * Interface used to represent an ID used to identify a weblab client.
 */
public interface WeblabId {
    /**
     * May block while the id is obtained; callers must handle InterruptedException and
     * TimeoutException.
     */
    String asString() throws InterruptedException, TimeoutException;
}
