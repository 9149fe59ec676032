package com.amazon.firelauncher.metrics.viewability;

/**
 * Implemented by binders that expose a row's reported slots for viewability reporting.
 */
public interface ReportableRowBinder {

  /**
   *
   * @return a RowSnapshot instance that can be used to report out the condition of rendered slots
   *         within a row
   */
  RowSnapshot getSnapshot();
}
