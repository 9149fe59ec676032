package com.amazon.firecard.producer.context;

import android.content.Context;

/**
 * The {@link ProducerContext} of a producer writing for its own user.
 */
public class BasicProducerContext extends AndroidProducerContext {

    public BasicProducerContext(final Context context) {
        super(context);
    }
}
