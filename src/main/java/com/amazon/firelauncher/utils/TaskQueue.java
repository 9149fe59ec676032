/*
 * Keeps Runnable tasks in first-in, first-out order, with every Queue method handed straight to a
 * LinkedList. runAll drains the queue by polling one task and then running it, until poll returns
 * null.
 */
package com.amazon.firelauncher.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class TaskQueue implements Queue<Runnable> {
    /**
     * LinkedList accepts null elements, so a null can be queued here.
     */
    final LinkedList<Runnable> backingList = new LinkedList<>();

    /**
     * Runs all the currently queued tasks in FIFO order.
     */
    public void runAll() {
        // Each task is removed before it runs, so a task that queues more work has that work run
        // in the same call. If a task throws, the tasks after it stay queued. A queued null makes
        // poll return null, which ends the loop early; the null is removed and the tasks behind it
        // stay queued.
        Runnable task;
        while ((task = poll()) != null) task.run();
    }

    @Override public boolean add(final Runnable task) {
        return backingList.add(task);
    }
    @Override public boolean offer(final Runnable task) {
        return backingList.offer(task);
    }
    @Override public Runnable remove() {
        return backingList.remove();
    }
    @Override public Runnable poll() {
        return backingList.poll();
    }
    @Override public Runnable element() {
        return backingList.element();
    }
    @Override public Runnable peek() {
        return backingList.peek();
    }
    @Override public boolean addAll(final Collection<? extends Runnable> tasks) {
        return backingList.addAll(tasks);
    }
    @Override public void clear() {
        backingList.clear();
    }
    @Override public boolean contains(final Object task) {
        return backingList.contains(task);
    }
    @Override public boolean containsAll(final Collection<?> tasks) {
        return backingList.containsAll(tasks);
    }
    @Override public boolean isEmpty() {
        return backingList.isEmpty();
    }
    @Override public Iterator<Runnable> iterator() {
        return backingList.iterator();
    }
    @Override public boolean remove(final Object task) {
        return backingList.remove(task);
    }
    @Override public boolean removeAll(final Collection<?> tasks) {
        return backingList.removeAll(tasks);
    }
    @Override public boolean retainAll(final Collection<?> tasks) {
        return backingList.retainAll(tasks);
    }
    @Override public int size() {
        return backingList.size();
    }
    @Override public Object[] toArray() {
        return backingList.toArray();
    }
    @Override public <T> T[] toArray(final T[] typedArray) {
        return backingList.toArray(typedArray);
    }
}
