package com.amazon.firecard.producer;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.amazon.firecard.producer.context.BasicProducerContext;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Provider client for a CDA whose provider is not known to apply batches atomically: each operation is sent on its
 * own, in order.
 */
class UnsafeProviderProducerClient extends ProviderProducerClient {

    UnsafeProviderProducerClient(final Context context, final String producerId) {
        super(new BasicProducerContext(context), producerId);
    }

    @Override
    void apply(final ArrayList<ContentProviderOperation> operations) throws CardProducerClientException {
        for (final ContentProviderOperation operation : operations) {
            super.apply(new ArrayList<>(Collections.singletonList(operation)));
        }
    }
}
