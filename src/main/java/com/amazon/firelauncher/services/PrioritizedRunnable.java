package com.amazon.firelauncher.services;

/**
 * Prioritized runnable.
 */
public interface PrioritizedRunnable extends Prioritized, Runnable {}
