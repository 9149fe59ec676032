package com.amazon.firecard.producer;

import android.content.Context;

import com.amazon.firecard.Card;
import com.amazon.firecard.producer.context.BasicProducerContext;
import com.amazon.firecard.producer.context.ProducerContext;
import com.amazon.firecard.producer.contract.ProducerIdUtils;

import java.util.List;
import java.util.Objects;

/**
 * Base methods for sending {@link Card Card}s to CDA.
 * <p>
 * Create an instance of {@link com.amazon.firecard.producer.CardProducerClient CardProducerClient} using {@link #create(Context) create(context)}.
 * Proxy producer packages may instead call {@link #create(Context, String) create(context, producerId)}.
 * <p>
 * Your {@link CardProducerClient} is the entry point for pushing, replacing and deleting {@link Card Card}s.
 */
public abstract class CardProducerClient {
  /**
   * Uses the application's package name for the producer ID.
   *
   * @param context should be the producing application's context.
   * @return a new CardProducerClient, initialized with the incoming context.
   */
  public static CardProducerClient create(Context context) {
    // Rejects a null context here rather than failing later inside the client.
    Objects.requireNonNull(context);
    final Context applicationContext = context.getApplicationContext();
    // The package name becomes the producer ID, and only the application context is kept.
    return create(new BasicProducerContext(applicationContext), applicationContext.getPackageName());
  }

  /**
   * Uses an arbitrary producer ID for the producer ID.
   * Only proxy producer packages may use this method.
   *
   * @param context should be the producing application's context.
   * @param producerId the special producer ID.
   * @return a new CardProducerClient, initialized with the incoming context.
   * @throws IllegalArgumentException if the application's package is not a proxy producer package.
   */
  public static CardProducerClient create(Context context, String producerId) {
    Objects.requireNonNull(context);
    final Context applicationContext = context.getApplicationContext();
    // Checked before any client is built, so a non-proxy package gets IllegalArgumentException and
    // no client.
    assertProxyProducer(applicationContext);
    return create(new BasicProducerContext(applicationContext), producerId);
  }

  /**
   * Package-private entry so callers such as MultipleProfileSupport can supply their own
   * ProducerContext. Every client handed out is a compatibility wrapper.
   */
  static CardProducerClient create(ProducerContext producerContext, String producerId) {
    return new ProducerClientCompatibilityWrapper(producerContext, producerId);
  }

  private static Context assertProxyProducer(Context context) {
    final String producer = context.getPackageName();
    if (!ProducerIdUtils.isProxyProducerPackage(producer)) {
      throw new IllegalArgumentException("Package " + producer + " must use CardProducerClient#create(Context) instead");
    }
    return context;
  }

  /**
   * Used to determine which producer will be associated with all methods invoked on this instance of the client.
   * @return the producer ID.
   */
  public abstract String getProducerId();

  /**
   * Sends a collection of cards to CDA.
   *
   * @param cards the list of cards to push.
   * @throws CardProducerClientException if there is a problem sending the message to CDA.
   */
  public abstract void push(List<Card> cards) throws CardProducerClientException;

  /**
   * Replaces <b>all cards produced by the current producer ID</b> with the Cards in the parameter.
   *
   * @param cards the list of cards to store.
   * @throws CardProducerClientException if there is a problem sending the message to CDA.
   */
  public abstract void replaceAll(List<Card> cards) throws CardProducerClientException;

  /**
   * Replaces all cards for the specified target, produced by the current producer, with a list.
   *
   * @param targetDeviceType the target to replace all cards for.
   * @param cards the new set of cards.
   * @throws CardProducerClientException if there is a problem sending the message to CDA.
   */
  public abstract void replaceAllForTarget(String targetDeviceType, List<Card> cards) throws CardProducerClientException;

  /**
   * Asks the CDA to delete a collection of cards produced with the current producer ID.
   *
   * @param cardIds the ids of the cards to be deleted.
   * @throws CardProducerClientException if there is a problem sending the message to CDA.
   */
  public abstract void delete(List<String> cardIds) throws CardProducerClientException;

  /**
   * Asks the CDA to delete all the cards with the current producer ID.
   *
   * @throws CardProducerClientException if there is a problem sending the message to CDA.
   */
  public abstract void deleteAll() throws CardProducerClientException;

  /**
   * Asks the CDA to delete all the cards for the current producer ID and specified target.
   *
   * @param targetDeviceType the target to delete all cards for.
   * @throws CardProducerClientException if there is a problem sending the message to CDA.
   */
  public abstract void deleteAllFromTarget(String targetDeviceType) throws CardProducerClientException;

  /**
   * Queries the connected CDA for supported features.
   * @param feature the feature to query.
   * @return whether the {@code feature} is supported.
   * @throws CardProducerClientException if there is a problem communicating with CDA.
   */
  public abstract boolean isFeatureSupported(String feature) throws CardProducerClientException;
}
