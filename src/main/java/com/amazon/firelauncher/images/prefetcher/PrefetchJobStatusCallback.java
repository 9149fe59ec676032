/*
 * Receives the reason a prefetch job stopped or completed.
 */
package com.amazon.firelauncher.images.prefetcher;

import androidx.annotation.NonNull;

public interface PrefetchJobStatusCallback {
    void updateJobStatus(@NonNull final PrefetchJobService.JobStopReason reason);
}
