/*
 * Supplies the Comparator over ContentValues that the module builds for update comparison,
 * delegating each get() to provideNonignorableUpdateComparator on the stored module. The static
 * helper rejects a null comparator through checkNotNullFromProvides. The factory keeps no
 * instance, so whether callers share one comparator depends entirely on what the module returns.
 */
package com.amazon.firecard.deviceagent.dagger;

import android.content.ContentValues;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Comparator;

@DaggerGenerated
public final class CdaAppModule_ProvideNonignorableUpdateComparatorFactory implements Factory<Comparator<ContentValues>> {
  private final CdaAppModule module;

  public CdaAppModule_ProvideNonignorableUpdateComparatorFactory(CdaAppModule module) {
    this.module = module;
  }

  @Override
  public Comparator<ContentValues> get() {
    return provideNonignorableUpdateComparator(module);
  }

  public static CdaAppModule_ProvideNonignorableUpdateComparatorFactory create(CdaAppModule module) {
    return new CdaAppModule_ProvideNonignorableUpdateComparatorFactory(module);
  }

  public static Comparator<ContentValues> provideNonignorableUpdateComparator(CdaAppModule instance) {
    // Takes no other dependencies, so the module alone decides how the comparator orders the
    // values.
    return Preconditions.checkNotNullFromProvides(instance.provideNonignorableUpdateComparator());
  }
}
