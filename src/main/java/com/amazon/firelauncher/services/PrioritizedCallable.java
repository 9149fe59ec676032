package com.amazon.firelauncher.services;

import java.util.concurrent.Callable;

/**
 * Prioritized callable.
 */
public interface PrioritizedCallable<V> extends Prioritized, Callable<V> {}
