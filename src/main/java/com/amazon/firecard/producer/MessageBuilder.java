package com.amazon.firecard.producer;

import android.content.Context;
import android.os.Message;

/**
 * Package-private contract for producing a Message for the CDA.
 */
interface MessageBuilder {
  /**
   * @param context the context to use to build the message.
   * @return a message suitable for sending to the CDA.
   */
  Message build(Context context);
}
