package com.amazon.firecard.deviceclient.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.firecard.consumerapi.model.v1.ConsumerContext;
import com.amazon.firecard.consumerapi.model.v1.CustomConsumerContext;
import com.amazon.firecard.deviceclient.FireCardServiceClientConfiguration;
import com.amazon.firecard.deviceclient.clients.AdmClient;
import com.amazon.firecard.deviceclient.consumercontext.ConsumerContextFactory;
import com.amazon.firecard.deviceclient.consumercontext.CustomContextHolder;
import com.amazon.firecard.deviceclient.utils.DeviceClientSharedPrefs;
import com.amazon.firecard.utility.FireLog;

import java.util.Objects;
import java.util.Set;

/**
 * Consolidation of the entire state of the consumer (comprising contexts for FFS and custom
 * contexts). This is used to capture locally and remotely the current state of the user context.
 *
 */
public class ConsumerState {

    /**
     * Logging tag.
     */
    private static final String TAG = FireLog.getTag(ConsumerState.class);

    /**
     * Singleton
     */
    private static ConsumerState instance = null;

    /**
     * Created once per process and guarded by the class lock, so concurrent first calls share one
     * instance. The Context passed on later calls is ignored. Both MapAccountInfo.getInstance
     * calls return the same singleton, so the hashed account and the context factory read one
     * account source.
     */
    public static synchronized ConsumerState getInstance(final Context context) {
        if(instance == null) {
            instance = new ConsumerState(
                    DeviceClientSharedPrefs.getInstance(context),
                    AdmClient.getInstance(context),
                    MapAccountInfo.getInstance(context),
                    ConsumerContextFactory.create(context, FireCardServiceClientConfiguration.getInstance(),
                            MapAccountInfo.getInstance(context)),
                    CustomContextHolder.getInstance());
        }
        return instance;
    }

    private final SharedPreferences sharedPreferences;
    private final AdmClient admClient;
    private final AccountInfo accountInfo;
    private final ConsumerContextFactory contextFactory;
    private final CustomContextHolder customContextHolder;

    /**
     * The key in the shared preferences used to save the hashcode of the current state.
     * Only the hashcode is saved, not the overall state.
     */
    private static final String LOCAL_STATE_HASH_KEY = "local_consumer_state";

    /**
     * The key in the shared preferences used to save the hashcode of the remote consumer state that
     * was last synced up (successfully).
     */
    private static final String REMOTE_STATE_HASH_KEY = "remote_consumer_state";

    /**
     * The key in the shared preferences used to save whether we believe there is a registered user.
     */
    private static final String CONSUMER_REGISTERED_KEY = "consumer_registered";

    /**
     * Instantiate the consumer state with its dependencies.
     *
     * @param sharedPreferences an instance of the sharedPreferences
     */
    ConsumerState(final SharedPreferences sharedPreferences,
                  final AdmClient admClient, final AccountInfo accountInfo,
                  final ConsumerContextFactory contextFactory,
                  final CustomContextHolder customContextHolder) {
        this.sharedPreferences = sharedPreferences;
        this.admClient = admClient;
        this.accountInfo = accountInfo;
        this.contextFactory = contextFactory;
        this.customContextHolder = customContextHolder;
    }

    /**
     * Build the local consumer state and save to local storage.
     *
     * @throws Exception
     */
    public void saveLocalState() throws Exception {
        // Only the hash of account, registration id, default contexts and custom contexts is
        // stored. The argument order is part of the hash, so reordering changes every stored value
        // and makes each device see a pending update once. commit() writes synchronously, so a
        // following updateRemoteNeeded() sees the new hash.
        sharedPreferences.edit().putInt(LOCAL_STATE_HASH_KEY,
                Objects.hash(
                        accountInfo.getAccount(),
                        admClient.getRegistrationId(),
                        contextFactory.getAllContexts(),
                        customContextHolder.getAllCustomContexts()
                )
        ).commit();
    }

    /**
     * Build the local consumer state (using already computed contexts) and save to local storage
     *
     * @param defaultConsumerContexts Default consumer contexts
     * @param customConsumerContexts Custom consumer contexts
     * @throws Exception
     */
    public void saveLocalState(
            final Set<ConsumerContext> defaultConsumerContexts,
            final Set<CustomConsumerContext> customConsumerContexts
    ) throws Exception {
        // This must hash the same four fields in the same order as the other overload. Otherwise
        // an unchanged state would produce a different hash and trigger a remote update.
        sharedPreferences.edit().putInt (LOCAL_STATE_HASH_KEY,
                Objects.hash(
                        accountInfo.getAccount(),
                        admClient.getRegistrationId(),
                        defaultConsumerContexts,
                        customConsumerContexts
                )
        ).commit();
    }

    /**
     * Clears the local state from storage.
     *
     * We require that local state is cleared only when remote state is cleared as well so that
     * next call to {@link #updateRemoteNeeded()} returns true.
     */
    public void clearLocalState() {
        // Returns early only when both the remote hash and the registered flag are absent. In that
        // case any local hash is left in place, and updateRemoteNeeded() already reports true for
        // it.
        if (!sharedPreferences.contains(REMOTE_STATE_HASH_KEY) && !sharedPreferences.contains(CONSUMER_REGISTERED_KEY)) {
            // already cleared remote state
            return;
        }
        // All three keys are removed in one commit so they are never left partly cleared.
        sharedPreferences.edit()
                .remove(LOCAL_STATE_HASH_KEY)
                .remove(REMOTE_STATE_HASH_KEY)
                .remove(CONSUMER_REGISTERED_KEY)
                .commit();
    }

    /**
     * Set remote state as current local state. Also sets consumer registered key based on whether
     * there is a registered user.
     */
    public void saveRemoteState() {
        // The remote hash is copied from the local one, so saveLocalState must run first.
        if(!sharedPreferences.contains(LOCAL_STATE_HASH_KEY)) {
            throw new IllegalStateException("Cannot save remote state if local state has not been saved first");
        }
        // The registered flag reflects the account at the time of this call, not when the local
        // hash was computed.
        sharedPreferences.edit().putInt(REMOTE_STATE_HASH_KEY, sharedPreferences.getInt(LOCAL_STATE_HASH_KEY, 0))
                .putBoolean(CONSUMER_REGISTERED_KEY, accountInfo.getAccount() != null)
                .commit();
    }

    /**
     * Check if there's a new state to be pushed to remote. Returns true if remote state has never
     * been saved, or the local state differs from the remote state
     *
     * @return true if there's a new state to be pushed to remote, false otherwise
     */
    public boolean updateRemoteNeeded() {
        // Missing keys read as 0. With neither key saved, both reads are 0 and the result is
        // false. With only the local hash saved, the first clause returns true even if that hash
        // is 0.
        return (
                sharedPreferences.contains(LOCAL_STATE_HASH_KEY) &&
                        !sharedPreferences.contains(REMOTE_STATE_HASH_KEY))
                || sharedPreferences.getInt(LOCAL_STATE_HASH_KEY, 0) != sharedPreferences.getInt(REMOTE_STATE_HASH_KEY, 0);
    }

    /**
     * Indicates if remote state was saved when there was a registered user
     *
     * @return true if remote state was saved when there was a registered user
     */
    public boolean registered() {
        // Returns false when no remote state has been saved, or after clearLocalState().
        return sharedPreferences.getBoolean(CONSUMER_REGISTERED_KEY, false);
    }
}
