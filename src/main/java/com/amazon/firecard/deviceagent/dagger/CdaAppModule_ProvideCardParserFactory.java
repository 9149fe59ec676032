/*
 * Exposes the module's CardParser through the Factory interface. get() forwards to the static
 * helper, which calls the module and rejects a null result.
 */
package com.amazon.firecard.deviceagent.dagger;

import com.amazon.firecard.deviceagent.card.CardParser;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CdaAppModule_ProvideCardParserFactory implements Factory<CardParser> {
  private final CdaAppModule module;

  public CdaAppModule_ProvideCardParserFactory(CdaAppModule module) {
    this.module = module;
  }

  @Override
  public CardParser get() {
    return provideCardParser(module);
  }

  public static CdaAppModule_ProvideCardParserFactory create(CdaAppModule module) {
    return new CdaAppModule_ProvideCardParserFactory(module);
  }

  public static CardParser provideCardParser(CdaAppModule instance) {
    // checkNotNullFromProvides throws if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideCardParser());
  }
}
