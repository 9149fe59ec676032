/*
 * Common contract for objects that produce one kind of consumer context.
 */
package com.amazon.firecard.deviceclient.consumercontext;

import com.amazon.firecard.consumerapi.model.v1.ConsumerContext;

public interface ContextProvider {
    ConsumerContext getContext();
}
