package com.amazon.firecard.consumer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardTransport;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.ValidationUtils;
import com.amazon.firecard.consumer.util.Cards;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps listeners per target and fans card events out to them. With a Looper, callbacks are posted
 * to that looper; without one, they run on the caller's thread.
 */
public final class ConsumerEventHandler {

  private static final String TAG = FireLog.getTag(ConsumerEventHandler.class);

  /**
   * Maps target to its listeners. A key is present only while its set holds at least one listener,
   * because removeEventListener drops empty sets.
   */
  private final Map<String, Set<ConsumerEventListener>> registry = new ConcurrentHashMap<>();
  private Handler callbackHandler;

  public ConsumerEventHandler(Looper looper) {
    if (looper != null) {
      callbackHandler = new Handler(looper);
    }
  }

  public ConsumerEventHandler() {
    this(null);
  }

  boolean hasListeners() {
    return !registry.isEmpty();
  }

  /**
   * Add an event listener for the given target. Listener can be removed using {@link #removeEventListener}.
   *
   * {@link ConsumerEventListener#onAdded} will be called when any card is added for this target,
   * {@link ConsumerEventListener#onDeleted} will be called when cards are deleted,
   * and {@link ConsumerEventListener#onRefreshed} will be called when cards are refreshed.
   *
   * @param target   The target corresponding to the cards
   * @param listener Listener that will be called for events related to cards with the corresponding target
   * @return true if listener was not already added for the target
   * @throws CardValidationException if the target or listener is null
   */
  public synchronized boolean addEventListener(final String target, final ConsumerEventListener listener) throws CardValidationException {
    ValidationUtils.checkNotNull(target, "target");
    ValidationUtils.checkNotNull(listener, "listener");

    Set<ConsumerEventListener> listenerSet = registry.get(target);
    if (listenerSet == null) {
      // CopyOnWriteArraySet lets the dispatch loops iterate over a snapshot while listeners are
      // added or removed. Adding an equal listener twice returns false.
      listenerSet = new CopyOnWriteArraySet<>();
      registry.put(target, listenerSet);
    }

    return listenerSet.add(listener);
  }

  /**
   * Remove event listener for the given target. Listener must have already been added with {@link #addEventListener}.
   * See that method for details about types of events provided to listener.
   *
   * @param target   The target the listener was added for
   * @param listener Listener to be removed for the corresponding target
   * @return true if listener was removed; false if listener was not added previously for the target
   * @throws CardValidationException if the target or listener is null
   */
  public synchronized boolean removeEventListener(final String target, final ConsumerEventListener listener) throws CardValidationException {
    ValidationUtils.checkNotNull(target, "target");
    ValidationUtils.checkNotNull(listener, "listener");

    Set<ConsumerEventListener> listenerSet = registry.get(target);
    if (listenerSet == null) {
      // Removing an unknown target or listener is reported through warnOrDie and returns false
      // rather than changing anything.
      RuntimeUtils.warnOrDie(TAG, "No listeners were set for target " + Objects.toString(target));
      return false;
    }

    if (!listenerSet.contains(listener)) {
      RuntimeUtils.warnOrDie(TAG, "Listener was not registered for target " + Objects.toString(target));
      return false;
    }

    boolean removed = listenerSet.remove(listener);
    if (listenerSet.isEmpty()) {
      // Dropping the empty set keeps hasListeners accurate and lets later events skip this target.
      registry.remove(target);
    }
    return removed;
  }

  /**
   * Invoke the appropriate method for the given broadcast
   *
   * @param intent Broadcast intent received from the OS
   */
  public void handleEvent(final Intent intent) {
    // Switching on a String throws NullPointerException if the intent has no action.
    switch (intent.getAction()) {
      case "com.amazon.firecard.action.CARDS_DELETED":
        handleCardsDeleted(intent.getStringExtra("com.amazon.firecard.extra.PRODUCER_ID"), intent.getBundleExtra("com.amazon.firecard.extra.CARD_IDS"));
        break;

      case "com.amazon.firecard.action.CARDS_ADDED":
        handleCardsAdded(intent.getBundleExtra("com.amazon.firecard.extra.CARDS"));
        break;

      case "com.amazon.firecard.action.CARDS_REFRESHED":
        handleCardsRefreshed();
        break;

      default:
        RuntimeUtils.warnOrDie(TAG, "Unrecognized CDA broadcast " + intent.getAction());
    }
  }

  /**
   * A null list is ignored. Each card goes only to listeners of its own target, as a one-element
   * list, so three cards give three onAdded calls. All of them carry the same batchId and isLast.
   */
  public void handleCardsAdded(List<Card> list, Long batchId, boolean isLast) {
    if (list == null) {
      return;
    }

    for (final Card card : list) {

      final Set<ConsumerEventListener> listeners = registry.get(card.getTarget());
      if (listeners == null) {
        continue;
      }

      // forward event for each target that was registered
      for (final ConsumerEventListener listener : listeners) {
        if (callbackHandler != null) {
          callbackHandler.post(() -> listener.onAdded(Collections.singletonList(card), batchId, isLast));
        } else {
          listener.onAdded(Collections.singletonList(card), batchId, isLast);
        }
      }
    }
  }

  /**
   * Handles added cards packed in a bundle keyed by target. For in-line messages, see {@link #handleCardsAdded(List, Long, boolean)}
   */
  private void handleCardsAdded(Bundle targetsToCards) {
    // forward event for each target that was registered
    for (final Map.Entry<String, Set<ConsumerEventListener>> entry : registry.entrySet()) {
      // The bundle is keyed by target. Targets with no entry or no cards are skipped, and each
      // listener gets its own copy of the list.
      ArrayList<CardTransport> data = targetsToCards.getParcelableArrayList(entry.getKey());
      if (data == null) {
        continue;
      }
      List<Card> addedCards = Cards.fromTransport(data);
      if (addedCards.isEmpty() || entry.getValue() == null) {
        continue;
      }
      for (final ConsumerEventListener listener : entry.getValue()) {
        if (callbackHandler != null) {
          callbackHandler.post(() -> listener.onAdded(new ArrayList<>(addedCards), null, false));
        } else {
          listener.onAdded(new ArrayList<>(addedCards), null, false);
        }
      }
    }
  }

  /**
   * Handles deleted card IDs packed in a bundle keyed by target. For in-line messages, see {@link #handleCardsDeleted(String, String, Long, boolean)}
   */
  private void handleCardsDeleted(final String producerId, Bundle targetsToIds) {

    // forward event for each target that was registered
    for (final Map.Entry<String, Set<ConsumerEventListener>> entry : registry.entrySet()) {
      // An absent or empty ID list for a target sends nothing to that target's listeners.
      final ArrayList<String> ids = targetsToIds.getStringArrayList(entry.getKey());

      if (ids == null || ids.isEmpty() || entry.getValue() == null) {
        continue;
      }

      for (final ConsumerEventListener listener : entry.getValue()) {
        if (callbackHandler != null) {
          callbackHandler.post(() -> listener.onDeleted(producerId, new ArrayList<>(ids), null, false));
        } else {
          listener.onDeleted(producerId, new ArrayList<>(ids), null, false);
        }
      }
    }
  }

  /**
   * This form carries no target, so every listener of every registered target gets the deletion. A
   * listener registered under two targets is called twice, and a null cardID sends nothing.
   */
  public void handleCardsDeleted(final String producerID, String cardID, Long batchId, boolean isLastEvent) {

    // forward event to the listeners of every registered target
    for (final Map.Entry<String, Set<ConsumerEventListener>> entry : registry.entrySet()) {
      if (cardID == null || entry.getValue() == null) {
        continue;
      }

      for (final ConsumerEventListener listener : entry.getValue()) {
        if (callbackHandler != null) {
          callbackHandler.post(() -> listener.onDeleted(producerID, Collections.singletonList(cardID), batchId, isLastEvent));
        } else {
          listener.onDeleted(producerID, Collections.singletonList(cardID), batchId, isLastEvent);
        }
      }
    }
  }

  /**
   * A refresh carries no target. A listener registered under n targets gets onRefreshed n times.
   */
  void handleCardsRefreshed() {
    // call onRefreshed() for each event listener regardless of target
    for (Set<ConsumerEventListener> listeners : registry.values()) {
      if (listeners == null) {
        continue;
      }
      for (final ConsumerEventListener listener : listeners) {
        if (callbackHandler != null) {
          callbackHandler.post(listener::onRefreshed);
        } else {
          listener.onRefreshed();
        }
      }
    }
  }

  /**
   * Only the registry is cleared. Callbacks already posted to the looper are not removed and can
   * still run.
   */
  public void tearDown() {
    registry.clear();
  }
}
