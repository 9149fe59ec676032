package com.amazon.firecard.utility.job;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A job registered in a {@link JobSpace}: its id, unique across all job spaces, and the action,
 * reason and targets it was registered for.
 *
 * @param <A> the action type
 * @param <R> the reason type
 * @param <T> the target type
 */
public class JobId<A, R, T> {

    private final int id;
    private final A action;
    private final R reason;
    private final Set<String> targets;

    /**
     * @param targets the targets; kept by their string forms, in the set's order
     */
    public JobId(final int id, final A action, final R reason, final Set<T> targets) {
        this.id = id;
        this.action = action;
        this.reason = reason;
        final Set<String> names = new LinkedHashSet<>();
        for (final T target : targets) {
            names.add(String.valueOf(target));
        }
        this.targets = Collections.unmodifiableSet(names);
    }

    /**
     * @return the id to schedule or enqueue this job with
     */
    public int getId() {
        return id;
    }

    public A getAction() {
        return action;
    }

    public R getReason() {
        return reason;
    }

    /**
     * @return the string forms of the targets; empty for a job registered without targets
     */
    public Set<String> getTargets() {
        return targets;
    }

    @Override
    public String toString() {
        return "JobId{" + id + " " + action + "/" + reason + " " + targets + "}";
    }
}
