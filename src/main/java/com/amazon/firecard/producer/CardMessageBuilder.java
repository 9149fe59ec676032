package com.amazon.firecard.producer;

import android.content.Context;
import android.os.Message;

import com.amazon.firecard.utility.FireLog;

/**
 * Builder for the various types of {@link Message Message}S that can be sent by the client.
 */
abstract class CardMessageBuilder implements MessageBuilder {
  /**
   * Base for builders whose subclasses fill in the payload, while build() adds the sync hash.
   */
  private static final String TAG = FireLog.getTag(CardMessageBuilder.class);

  private final int opCode;
  private final String producerId;

  CardMessageBuilder(int opCode, String producerId) {
    this.opCode = opCode;
    this.producerId = producerId;
  }

  @Override
  public Message build(Context context) {
    final Message message = buildMessage(opCode, producerId);
    // The hash is requested after the message is built.
    final byte[] syncHash = getHash(opCode);
    // This is stored even when getHash returns null, so the key is always present in the bundle.
    message.getData().putByteArray("com.amazon.firecard.key.SYNC_HASH", syncHash);
    return message;
  }

  /**
   * Builds the message that this {@link CardMessageBuilder CardMessageBuilder} wraps. This method should set the opcode,
   * but the {@link #build(Context) build} method will set the sync hash key for you.
   *
   * @param opCode the opcode for this message.
   * @param producerId the producer ID for this message, if any.
   * @return a pre-built message.
   */
  abstract Message buildMessage(int opCode, String producerId);

  /**
   * Produces the hash that should be embedded in this message.
   *
   * @param opCode the opcode for this message.
   * @return the hash value, or null if unknown.
   */
  abstract byte[] getHash(int opCode);
}
