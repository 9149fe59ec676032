/*
 * Chooses, on first use, which concrete client carries this producer's card operations to CDA,
 * then forwards every public call to it. Each operation goes through getAvailableClient, which
 * reads the producer API version, detects the connected CDA through ServerInfo and compares the
 * two. An incompatible pair gets a client that only logs and drops calls. A compatible pair gets a
 * service-, provider- or unsafe-provider-based client, chosen by CDA version. The choice is made
 * once and kept for the wrapper's lifetime.
 */
package com.amazon.firecard.producer;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.Card;
import com.amazon.firecard.producer.context.ProducerContext;
import com.amazon.firecard.utility.BrazilVersion;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.NumericVersion;
import com.amazon.firecard.utility.RuntimeUtils;

import java.util.List;
import java.util.Locale;

/**
 * Class that selects the correct background interaction model for pushing producer cards to CDA.
 */
class ProducerClientCompatibilityWrapper extends CardProducerClient {
  private static final String TAG = FireLog.getTag(ProducerClientCompatibilityWrapper.class);

  /**
   * Passed with the FireCardProducerApi name to RuntimeUtils.getBrazilVersion when the producer
   * version is first read.
   */
  private static final BrazilVersion PRODUCER_VERSION = new BrazilVersion(1, 5);
  /**
   * This is the lowest accepted CDA version; a CDA comparing below it gets a NullProducerClient.
   */
  private static final BrazilVersion MIN_CDA_VERSION = new BrazilVersion();

  private final ProducerContext context;
  private final String producerId;
  /**
   * Volatile, so the unlocked first check in getAvailableClient sees a fully published client once
   * another thread has set one.
   */
  private volatile CardProducerClient cardProducerClient;
  private ServerInfo serverInfo;
  /**
   * Shared by every wrapper in the process and filled lazily by getProducerVersion.
   */
  private static volatile BrazilVersion producerVersion;

  public ProducerClientCompatibilityWrapper(ProducerContext context, String producerId) {
    this.context = context;
    this.producerId = producerId;
  }

  CardProducerClient getAvailableClient() {
    // The outer null test skips the lock after the client is chosen. The inner test stops two
    // threads that both saw null from each building a client.
    if (cardProducerClient == null) {
      synchronized (this) {
        if (cardProducerClient == null) {
          BrazilVersion producerVersion = getProducerVersion(context.getAndroidContext());
          if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, String.format(Locale.US, "Producer %s at API version %s.", producerId, producerVersion));
          }

          // CDA detection runs here, on the first card operation, not in the constructor.
          serverInfo = ServerInfo.detect(context.getAndroidContext());

          if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Connected to " + serverInfo);
          }

          // Branch order decides the client: producer too old for this CDA, then CDA below
          // MIN_CDA_VERSION, then CDA below PROVIDER_VERSION, then the provider safety test. A
          // positive compareTo means CDA requires a newer producer than this one.
          if (serverInfo.minSupportedProducer.compareTo(producerVersion) > 0) {
            RuntimeUtils.warnOrDie(TAG,
                    "Connected to an incompatible version of CDA: producer version too low ("
                            + producerVersion
                            + " < "
                            + serverInfo.minSupportedProducer
                            + ").");
            // If warnOrDie returns, later operations are dropped with an error log instead of
            // reaching an incompatible CDA.
            cardProducerClient = new NullProducerClient(producerId, producerVersion, serverInfo.cdaVersion);
          } else if (serverInfo.cdaVersion.compareTo(MIN_CDA_VERSION) < 0) {
            RuntimeUtils.warnOrDie(TAG,
                    "Connected to an incompatible version of CDA: CDA version too low ("
                            + serverInfo.cdaVersion
                            + " < "
                            + MIN_CDA_VERSION
                            + ").");
            cardProducerClient = new NullProducerClient(producerId, producerVersion, serverInfo.cdaVersion);
          } else if (serverInfo.cdaVersion.compareTo(ServerInfo.PROVIDER_VERSION) < 0) {
            // A CDA older than PROVIDER_VERSION gets the service-based client, which receives only
            // the plain Android context.
            cardProducerClient = new ServiceProducerClient(context.getAndroidContext(), producerId);
          }
          else if (this.isSafeOrLocalProvider(this.serverInfo.cdaVersion)) {
            // This is the only branch that receives the whole ProducerContext rather than its
            // Android context.
            cardProducerClient = new ProviderProducerClient(context, producerId);
          }
          else {
            // Provider not known to be safe for this CDA version.
            cardProducerClient = new UnsafeProviderProducerClient(context.getAndroidContext(), producerId);
          }
        }
      }
    }
    return cardProducerClient;
  }

  /**
   * Returns true at or above SAFE_PROVIDER_VERSION. Below it, a major part lower than the safe
   * major part returns false; otherwise the result is true only when the minor part is empty. For
   * example, a version with the safe major part and no minor part returns true, while the same
   * major part with any minor part returns false.
   */
  private boolean isSafeOrLocalProvider(BrazilVersion deviceAgentVersion) {
    // At or above the safe provider version, the provider is always safe.
    if (deviceAgentVersion.compareTo(ServerInfo.SAFE_PROVIDER_VERSION) >= 0) {
      return true;
    } else {
      NumericVersion safeMajorVersion = ServerInfo.SAFE_PROVIDER_VERSION.getMajorVersion();

      // Below the safe major version, or with any minor version part, it isn't safe.
      if (deviceAgentVersion.getMajorVersion().compareTo(safeMajorVersion) < 0) {
        return false;
      } else {
        return deviceAgentVersion.getMinorVersion().length() < 1;
      }
    }
  }

  @Override
  public String getProducerId() {
    return producerId;
  }

  @Override
  public void push(List<Card> cards) throws CardProducerClientException {
    getAvailableClient().push(cards);
  }

  @Override
  public void replaceAll(List<Card> cards) throws CardProducerClientException {
    getAvailableClient().replaceAll(cards);
  }

  @Override
  public void replaceAllForTarget(String target, List<Card> cards) throws CardProducerClientException {
    getAvailableClient().replaceAllForTarget(target, cards);
  }

  @Override
  public void delete(List<String> cardIds) throws CardProducerClientException {
    getAvailableClient().delete(cardIds);
  }

  @Override
  public void deleteAll() throws CardProducerClientException {
    getAvailableClient().deleteAll();
  }

  @Override
  public void deleteAllFromTarget(String target) throws CardProducerClientException {
    getAvailableClient().deleteAllFromTarget(target);
  }

  @Override
  public boolean isFeatureSupported(String feature) throws CardProducerClientException {
    return getAvailableClient().isFeatureSupported(feature);
  }

  /**
   * Reads the version on the first call and caches it statically, so later calls with any context
   * return the cached value.
   */
  static BrazilVersion getProducerVersion(Context context) {
    if (producerVersion == null) {
      producerVersion = RuntimeUtils.getBrazilVersion(context, "FireCardProducerApi", PRODUCER_VERSION);
    }
    return producerVersion;
  }

  /* package */ static class NullProducerClient extends CardProducerClient {
    /**
     * These three fields exist only to build the message in dropAndLog.
     */
    final String producerId;
    final BrazilVersion producerVersion;
    final BrazilVersion cdaVersion;

    public NullProducerClient(String producerId, BrazilVersion producerVersion, BrazilVersion cdaVersion) {
      this.producerId = producerId;
      this.producerVersion = producerVersion;
      this.cdaVersion = cdaVersion;
    }

    @Override
    public String getProducerId() {
      return producerId;
    }

    @Override
    public void push(List<Card> cards) {
      dropAndLog("push");
    }

    @Override
    public void replaceAll(List<Card> cards) {
      dropAndLog("replaceAll");
    }

    @Override
    public void replaceAllForTarget(String target, List<Card> cards) throws CardProducerClientException {
      dropAndLog("replaceAllForTarget");
    }

    @Override
    public void delete(List<String> cardIds) {
      dropAndLog("delete");
    }

    @Override
    public void deleteAll() {
      dropAndLog("deleteAll");
    }

    @Override
    public void deleteAllFromTarget(String target) {
      dropAndLog("deleteAllFromTarget");
    }

    /**
     * Each card operation of this client ends here. It logs at error level when that level is
     * loggable, then returns without throwing, so callers see no failure even though nothing was
     * sent.
     */
    private void dropAndLog(String action) {
      if (FireLog.isLoggable(TAG, Log.ERROR)) {
        FireLog.e(
            TAG,
            "Dropping " + action + " from " + producerId + " because API "
                + producerVersion
                + " not supported by CDA "
                + cdaVersion);
      }
    }

    @Override
    public boolean isFeatureSupported(String feature) {
      // Always returns false, because this client never contacts CDA.
      return false;
    }
  }
}
