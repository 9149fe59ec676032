package com.amazon.firelauncher.utils;

/**
 * Interface for notifying upon completion of a task.
 */
public interface Signal {
  /**
   * Signal listeners that the task is complete
   */
  void signal();

  /**
   * Run a {@link Runnable} when the task is complete
   *
   * @param taskIfNotSignaled the task to run when signal is called
   */
  void runWhenSignaled(Runnable taskIfNotSignaled);

  /**
   * Clear all listeners
   */
  void clear();
}
