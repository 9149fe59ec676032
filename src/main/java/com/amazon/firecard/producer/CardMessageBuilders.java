package com.amazon.firecard.producer;

import android.os.Bundle;
import android.os.Message;

import com.amazon.firecard.Card;
import com.amazon.firecard.CardTransport;

import java.util.ArrayList;
import java.util.List;

/**
 * Static methods for building {@link CardMessageBuilder CardMessageBuilder} instances, used to send the messages for the support operations.
 */
final class CardMessageBuilders {
  /**
   * Get a builder for push-add messages.
   * @param producerId the producer ID of the client doing the push.
   * @param cards the cards to be pushed.
   * @return a new push-add message builder.
   */
  static CardMessageBuilder newPush(String producerId, List<Card> cards) {
    // 819, 1365 and 1092 are the opcodes the builders below pass to CardMessageBuilder. Receivers
    // match on these values, so they must not change.
    return new PushBuilder(producerId, cards);
  }

  /**
   * Get a builder for push-replace messages.
   * @param producerId the producer ID of the client doing the push.
   * @param cards the cards to be pushed.
   * @return a new push-replace message builder.
   */
  static CardMessageBuilder newReplace(String producerId, List<Card> cards) {
    return new ReplaceBuilder(producerId, cards);
  }

  /**
   * Get a builder for delete messages without specific card IDs.
   * @param producerId the producer ID of the client doing the delete.
   * @return a new delete message builder.
   */
  static CardMessageBuilder newDelete(String producerId) {
    // A null ID list makes DeleteBuilder omit the CARD_IDS key entirely.
    return newDelete(producerId, null);
  }

  /**
   * Get a builder for delete messages.
   * @param producerId the producer ID of the client doing the delete.
   * @param cardIds the card IDs to delete, or null.
   * @return a new delete message builder.
   */
  static CardMessageBuilder newDelete(String producerId, List<String> cardIds) {
    return new DeleteBuilder(producerId, cardIds);
  }

  private CardMessageBuilders() {
    // Not instantiable
  }

  private static final class PushBuilder extends AddOrReplaceBuilder {
    PushBuilder(String producerId, List<Card> cards) {
      super(819, producerId, cards);
    }
  }

  private static final class ReplaceBuilder extends AddOrReplaceBuilder {
    ReplaceBuilder(String producerId, List<Card> cards) {
      super(1365, producerId, cards);
    }
  }

  /**
   * Shared body for push and replace. They differ only in opcode.
   */
  private static abstract class AddOrReplaceBuilder extends CardMessageBuilder {
    private final List<Card> cards;

    AddOrReplaceBuilder(int opCode, String producerId, List<Card> cards) {
      super(opCode, producerId);
      this.cards = cards;
    }

    @Override
    Message buildMessage(int opCode, String producerId) {
      // cards must not be null, because size() is called on it. The order of the list is kept in
      // the transport list.
      ArrayList<CardTransport> transport = new ArrayList<>(cards.size());
      for (Card card : cards) {
        // Each Card is wrapped so the list can travel as a parcelable array list.
        transport.add(new CardTransport(card));
      }
      // Message.obtain takes a message from the global pool instead of allocating one.
      Message message = Message.obtain();
      message.what = opCode;
      Bundle data = message.getData();
      data.putString("com.amazon.firecard.key.PRODUCER_ID", producerId);
      data.putParcelableArrayList("com.amazon.firecard.key.CARDS", transport);
      return message;
    }

    @Override
    byte[] getHash(int opCode) {
      // These messages carry no sync hash, so build() stores null under the hash key.
      return null;
    }
  }

  private static class DeleteBuilder extends CardMessageBuilder {
    private final List<String> cardIds;

    DeleteBuilder(String producerId, List<String> cardIds) {
      super(1092, producerId);
      this.cardIds = cardIds;
    }

    @Override
    Message buildMessage(int opCode, String producerId) {
      Message message = Message.obtain();
      message.what = opCode;
      Bundle data = message.getData();
      data.putString("com.amazon.firecard.key.PRODUCER_ID", producerId);
      // A null or empty list produces a message with no CARD_IDS key, the same as
      // newDelete(producerId). Example: two IDs become a String[2].
      if (cardIds != null && cardIds.size() > 0) {
        data.putStringArray("com.amazon.firecard.key.CARD_IDS", cardIds.toArray(new String[cardIds.size()]));
      }
      return message;
    }

    @Override
    byte[] getHash(int opCode) {
      return null;
    }
  }
}
