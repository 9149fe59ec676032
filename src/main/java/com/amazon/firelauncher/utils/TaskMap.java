package com.amazon.firelauncher.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Simple map implementation backed by the HashMap. Used to associate tasks with specific IDs.
 */
public class TaskMap implements Map<Object, Runnable> {

  /**
   * The underlying datastructure
   */
  final Map<Object, Runnable> backingMap;

  /**
   * Default constructor. Creates a HashMap that is used internally
   */
  public TaskMap() {
    backingMap = new HashMap<>();
  }

  /**
   * If there is a task registered to the ID, remove and run it.
   */
  public void run(final Object id) {
    // The task is removed before it runs, so if it registers a new task under the same id, the new
    // one is kept.
    final Runnable r = this.remove(id);
    if (r != null) {
      r.run();
    }
  }

  /**
   * Run every registered task, then clear all of them.
   */
  public void runAll() {
    // Entries are removed only after every task has run, so a task can still see the others
    // through get. Null tasks are skipped but cleared along with the rest.
    for (final Object id : new ArrayList<>(this.keySet())) {
      final Runnable r = this.get(id);
      if (r != null) {
        r.run();
      }
    }

    this.clear();
  }

  @Override
  public void clear() {
    backingMap.clear();
  }

  @Override
  public boolean containsKey(final Object key) {
    return backingMap.containsKey(key);
  }

  @Override
  public boolean containsValue(final Object value) {
    return backingMap.containsValue(value);
  }

  @Override
  public Set<Entry<Object, Runnable>> entrySet() {
    return backingMap.entrySet();
  }

  @Override
  public Runnable get(final Object key) {
    return backingMap.get(key);
  }

  @Override
  public boolean isEmpty() {
    return backingMap.isEmpty();
  }

  @Override
  public Set<Object> keySet() {
    return backingMap.keySet();
  }

  @Override
  public Runnable put(final Object key, final Runnable value) {
    return backingMap.put(key, value);
  }

  @Override
  public void putAll(final Map<? extends Object, ? extends Runnable> map) {
    backingMap.putAll(map);
  }

  @Override
  public Runnable remove(final Object key) {
    return backingMap.remove(key);
  }

  @Override
  public int size() {
    return backingMap.size();
  }

  @Override
  public Collection<Runnable> values() {
    return backingMap.values();
  }
}
