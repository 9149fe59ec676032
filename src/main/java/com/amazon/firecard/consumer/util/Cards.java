package com.amazon.firecard.consumer.util;

import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardTransport;
import com.amazon.firecard.CardValidationException;
import com.amazon.firecard.template.utils.ProcessingException;
import com.amazon.firecard.utility.FireLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods to convert between Card objects and Card transport objects.
 */
public final class Cards {

  private static final String TAG = FireLog.getTag(Cards.class);

  private Cards() {}

  /**
   * Returns a new list of {@link Card} instances given a list
   * of {@link CardTransport} instances. Transports that cannot be
   * converted are skipped.
   *
   * @param transports the list of {@link CardTransport} instances
   * @return a new list of {@link Card} instances.
   */
  public static List<Card> fromTransport(
      List<CardTransport> transports
  ) {
    // Sized for the best case. A null transports list throws NullPointerException here.
    List<Card> cards = new ArrayList<>(transports.size());
    for (CardTransport transport : transports) {
      // A transport that fails to parse or validate is logged and dropped, so the result can be
      // shorter than the input and indexes need not line up. Other runtime exceptions propagate.
      try {
        cards.add(transport.getCard());
      } catch (IOException | ProcessingException exception) {
        // The log call runs only when error logging is enabled for this tag.
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
          FireLog.e(TAG, "Parsing error trying to un-parcel Card, skipping.", exception);
        }
      } catch (CardValidationException exception) {
        if (FireLog.isLoggable(TAG, Log.ERROR)) {
          FireLog.e(TAG, "Cannot un-parcel invalid Card, skipping.", exception);
        }
      }
    }
    return cards;
  }
}
