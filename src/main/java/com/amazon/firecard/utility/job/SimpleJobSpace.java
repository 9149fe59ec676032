package com.amazon.firecard.utility.job;

import java.util.Set;

/**
 * A {@link JobSpace} whose jobs are plain {@link JobId}s.
 *
 * @param <A> the action type
 * @param <R> the reason type
 * @param <T> the target type
 */
public class SimpleJobSpace<A, R, T> extends JobSpace<JobId<A, R, T>, A, R, T> {

    protected SimpleJobSpace(final short spaceId) {
        super(spaceId, new JobIdFactory<JobId<A, R, T>, A, R, T>() {
            @Override
            public JobId<A, R, T> create(final int id, final A action, final R reason, final Set<T> targets) {
                return new JobId<>(id, action, reason, targets);
            }
        });
    }
}
