/*
 * Builds CardDeviceAgentBroadcaster instances from a Context provider. Each get() call takes a
 * Context from the provider and constructs a new broadcaster, with no caching in this class.
 */
package com.amazon.firecard.deviceagent;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import javax.inject.Provider;

@DaggerGenerated
public final class CardDeviceAgentBroadcaster_Factory implements Factory<CardDeviceAgentBroadcaster> {
  private final Provider<Context> contextProvider;

  public CardDeviceAgentBroadcaster_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CardDeviceAgentBroadcaster get() {
    return newInstance(contextProvider.get());
  }

  public static CardDeviceAgentBroadcaster_Factory create(Provider<Context> contextProvider) {
    return new CardDeviceAgentBroadcaster_Factory(contextProvider);
  }

  /**
   * Builds a broadcaster straight from a Context, with no provider needed.
   */
  public static CardDeviceAgentBroadcaster newInstance(Context context) {
    return new CardDeviceAgentBroadcaster(context);
  }
}
