package com.amazon.firecard.utility.job;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A range of job ids for the JobScheduler and for {@link JobIntentService} work. Each space has a
 * short space id, and each job in it a short local id; the job id is
 * {@code (spaceId << 16) | localId}, so ids of different spaces never meet. A space id can be taken
 * by one space only, and inside a space each local id, each service class and each combination of
 * action, reason and targets is registered once.
 *
 * @param <J> the job id type
 * @param <A> the action type
 * @param <R> the reason type
 * @param <T> the target type
 */
public class JobSpace<J extends JobId<A, R, T>, A, R, T> {

    /**
     * Creates the job id objects of a space.
     */
    public interface JobIdFactory<J, A, R, T> {
        J create(int id, A action, R reason, Set<T> targets);
    }

    /**
     * The space ids taken in this process.
     */
    private static final Set<Short> SPACE_IDS = new HashSet<>();

    private final short spaceId;
    private final JobIdFactory<J, A, R, T> factory;

    private final Set<Short> localIds = new HashSet<>();
    private final Map<Integer, J> jobsById = new TreeMap<>();
    private final Map<List<Object>, J> jobsByKey = new HashMap<>();
    private final Map<String, Integer> servicesByClassName = new HashMap<>();

    /**
     * @throws IllegalStateException if another space already took {@code spaceId}
     */
    protected JobSpace(final short spaceId, final JobIdFactory<J, A, R, T> factory) {
        synchronized (SPACE_IDS) {
            if (!SPACE_IDS.add(spaceId)) {
                throw new IllegalStateException("Job space " + spaceId + " is already registered");
            }
        }
        this.spaceId = spaceId;
        this.factory = factory;
    }

    /**
     * Registers a {@link JobIntentService} that work is enqueued for under this local id.
     */
    protected final synchronized void registerJob(final short localId,
            final Class<? extends JobIntentService> serviceClass) {
        final String className = serviceClass.getName();
        if (servicesByClassName.containsKey(className)) {
            throw new IllegalArgumentException(className + " is already registered in job space " + spaceId);
        }
        servicesByClassName.put(className, takeId(localId));
    }

    /**
     * Registers the job for an action, a reason and targets under this local id.
     */
    @SafeVarargs
    protected final synchronized void registerJob(final short localId, final A action, final R reason,
            final T... targets) {
        final List<Object> key = key(action, reason, targets);
        if (jobsByKey.containsKey(key)) {
            throw new IllegalArgumentException("Job " + key + " is already registered in job space " + spaceId);
        }
        final int id = takeId(localId);
        final J jobId = factory.create(id, action, reason, new LinkedHashSet<>(Arrays.asList(targets)));
        jobsById.put(id, jobId);
        jobsByKey.put(key, jobId);
    }

    /**
     * @throws IllegalArgumentException if no job was registered for these
     */
    @SafeVarargs
    public final synchronized J getJobId(final A action, final R reason, final T... targets) {
        final J jobId = jobsByKey.get(key(action, reason, targets));
        if (jobId == null) {
            throw new IllegalArgumentException("No job registered for " + key(action, reason, targets)
                    + " in job space " + spaceId);
        }
        return jobId;
    }

    /**
     * @throws IllegalArgumentException if no job of this space has this id
     */
    public final synchronized J getJobId(final int id) {
        final J jobId = jobsById.get(id);
        if (jobId == null) {
            throw new IllegalArgumentException("Unknown job id " + id + " in job space " + spaceId);
        }
        return jobId;
    }

    /**
     * @return the jobs registered for {@code action}, in id order
     */
    public final synchronized List<J> getJobIds(final A action) {
        final List<J> result = new ArrayList<>();
        for (final J jobId : jobsById.values()) {
            if (action == null ? jobId.getAction() == null : action.equals(jobId.getAction())) {
                result.add(jobId);
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * @return whether a job of this space has this id
     */
    public final synchronized boolean isJobSupported(final int id) {
        return jobsById.containsKey(id);
    }

    /**
     * Enqueues {@code work} for the registered {@link JobIntentService} that its component names.
     *
     * @throws IllegalArgumentException if the work names no component, or one not registered here
     */
    public final void enqueueJobIntentServiceWork(final Context context, final Intent work) {
        final ComponentName component = work.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("Work must name its service: " + work);
        }
        final Integer id;
        synchronized (this) {
            id = servicesByClassName.get(component.getClassName());
        }
        if (id == null) {
            throw new IllegalArgumentException(component.getClassName()
                    + " is not registered in job space " + spaceId);
        }
        JobIntentService.enqueueWork(context, component, id, work);
    }

    private int takeId(final short localId) {
        if (!localIds.add(localId)) {
            throw new IllegalArgumentException("Job id " + localId + " is already taken in job space " + spaceId);
        }
        return (spaceId << 16) | (localId & 0xFFFF);
    }

    private List<Object> key(final A action, final R reason, final T[] targets) {
        final Set<T> targetSet = targets == null
                ? Collections.<T>emptySet() : new HashSet<>(Arrays.asList(targets));
        return Arrays.asList(action, reason, targetSet);
    }
}
