/*
 * Supplies GroupsDao instances to Dagger by forwarding each get() to provideGroupsDAO on the
 * stored CdaAppModule. The static helper checks the module's result with checkNotNullFromProvides,
 * so a null DAO fails right away. The factory holds no instance of its own, and every get() asks
 * the module afresh.
 */
package com.amazon.firecard.deviceagent.dagger;

import com.amazon.firecard.deviceagent.data.GroupsDao;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class CdaAppModule_ProvideGroupsDAOFactory implements Factory<GroupsDao> {
  private final CdaAppModule module;

  public CdaAppModule_ProvideGroupsDAOFactory(CdaAppModule module) {
    this.module = module;
  }

  @Override
  public GroupsDao get() {
    return provideGroupsDAO(module);
  }

  public static CdaAppModule_ProvideGroupsDAOFactory create(CdaAppModule module) {
    return new CdaAppModule_ProvideGroupsDAOFactory(module);
  }

  public static GroupsDao provideGroupsDAO(CdaAppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGroupsDAO());
  }
}
