/*
 * Supplies a MetricReporter to Dagger. On each get() it resolves a Context from the injected
 * provider and hands it, with the stored module, to the static provideMetricReporter. That helper
 * calls the module's provideMetricReporter and passes the result through checkNotNullFromProvides,
 * so a null reporter fails immediately. Because the Context provider is read only inside get(),
 * constructing the factory does not require a Context yet.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.Context;

import com.amazon.firemetrics.MetricReporter;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CdaAppModule_ProvideMetricReporterFactory implements Factory<MetricReporter> {
  private final CdaAppModule module;

  private final Provider<Context> contextProvider;

  public CdaAppModule_ProvideMetricReporterFactory(CdaAppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public MetricReporter get() {
    return provideMetricReporter(module, contextProvider.get());
  }

  public static CdaAppModule_ProvideMetricReporterFactory create(CdaAppModule module, Provider<Context> contextProvider) {
    return new CdaAppModule_ProvideMetricReporterFactory(module, contextProvider);
  }

  public static MetricReporter provideMetricReporter(CdaAppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideMetricReporter(context));
  }
}
