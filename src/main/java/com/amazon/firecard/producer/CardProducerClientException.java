package com.amazon.firecard.producer;

/**
 * Generic error thrown by {@link CardProducerClient} when
 * something goes wrong. This usually implies that there was
 * an implementation-level problem with sending a message.
 *
 * The {@link #getMessage()} method describes the problem, and a
 * {@link #getCause() cause} may be included.
 */
public class CardProducerClientException extends Exception {
  /**
   * Package-private, so only this package creates these exceptions. Clients only catch them.
   */
  CardProducerClientException(String description, Throwable cause) {
    super(description, cause);
  }
}
