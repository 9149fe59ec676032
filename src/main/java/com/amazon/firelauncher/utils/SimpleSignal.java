package com.amazon.firelauncher.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic implementation of the signal interface
 */
public final class SimpleSignal implements Signal {
  /**
   * All tasks associated with this Signal
   */
  private final List<Runnable> tasks = new ArrayList<>();

  /**
   * Call all listeners and signal the task is over
   */
  @Override
  public void signal() {
    // Tasks stay registered after running, so each further signal runs them again until clear is
    // called. A task added after a signal waits for the next one.
    for (final Runnable r : tasks) {
      r.run();
    }
  }

  /**
   * Run a {@link Runnable} when the task is complete
   *
   * @param taskIfNotSignaled the task to run when signal is called
   */
  @Override
  public void runWhenSignaled(final Runnable taskIfNotSignaled) {
    if (taskIfNotSignaled != null) {
      tasks.add(taskIfNotSignaled);
    }
  }

  /**
   * Clear all listeners
   */
  @Override
  public void clear() {
    tasks.clear();
  }
}
