package com.amazon.firecard.producer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.firecard.producer.context.AndroidProducerContext;
import com.amazon.firecard.producer.contract.ProducerIdUtils;

import java.util.Objects;

/**
 * Support for producing cards for specific user profiles.
 */
public final class MultipleProfileSupport {
  /**
   * Cached result of the support probe. Null means not yet checked.
   */
  private static Boolean hasMultiProfileSupport;

  /**
   * Create a {@link CardProducerClient} instance that targets a specific user profile.
   * Only proxy producer packages may use this method.
   * @param context the producing application's context.
   * @param producerId a producer ID to link all card changes to.
   * @param profileId the profile ID you want to target.
   * @return a {@link CardProducerClient} that targets the given profile ID.
   */
  public static CardProducerClient createCardClient(Context context, String producerId, int profileId) {
    final Context applicationContext = Objects.requireNonNull(context).getApplicationContext();
    // The proxy check runs before the support check, so a non-proxy package gets
    // IllegalArgumentException even where profiles are unsupported.
    assertProxyProducer(applicationContext.getPackageName());
    if (!supportsMultipleProfiles()) {
      throw new IllegalStateException("CMS called create(), but MultipleProfileHelper is not supported");
    }
    // The profile-aware context routes this client's resolver and bindings to profileId.
    return CardProducerClient.create(new ProfileAwareProducerContext(applicationContext, profileId), producerId);
  }

  private static void assertProxyProducer(String producerId) {
    if (!ProducerIdUtils.isProxyProducerPackage(producerId)) {
      throw new IllegalArgumentException("Producer " + producerId + " is not permitted to use a custom producer ID.");
    }
  }

  /**
   * Checks to see if multiple profile support is available.
   * @return whether multiple profile support is available. Returns false if MultipleProfileHelper is not usable.
   */
  private static boolean supportsMultipleProfiles() {
    if (hasMultiProfileSupport == null) {
      try {
        // Catches Throwable so that linkage errors, such as the helper class being absent at
        // runtime, also mark support as unavailable.
        MultipleProfileHelper.myProfileId();
        hasMultiProfileSupport = true;
      } catch (Throwable e) {
        hasMultiProfileSupport = false;
      }
    }
    return hasMultiProfileSupport;
  }

  /**
   * Replaces the resolver and service binding with variants for the profile id given at
   * construction. Everything else comes from AndroidProducerContext.
   */
  private static class ProfileAwareProducerContext extends AndroidProducerContext {
    private final int id;

    ProfileAwareProducerContext(Context application, int id) {
      super(application);
      this.id = id;
    }

    @Override
    public ContentResolver getContentResolver(Context context) {
      return MultipleProfileHelper.getContentResolverForUser(context, id);
    }

    @Override
    public boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
      return MultipleProfileHelper.bindServiceOfProfile(context, intent, serviceConnection, flags, id);
    }
  }
}
