package com.amazon.firecard.producer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.utility.SyncUtils;
import com.amazon.firecard.utility.service.DefaultServiceBinder;
import com.amazon.firecard.utility.service.ServiceCall;
import com.amazon.firecard.utility.service.ServiceConnector;

import java.io.IOException;

/**
 * {@link android.app.IntentService IntentService} that forwards a {@link android.os.Message Message} to the CDA.
 * <ul>
 *   <li>[Required] The message to send, in extra named {@link #EXTRA_MESSAGE}.</li>
 *   <li>The producer ID to save the message's sync hash for, in extra named {@link #EXTRA_PRODUCER_ID}.</li>
 *   <li>The ID of the profile whose CDA gets the message, in int extra named {@link #EXTRA_PROFILE_ID}. Without
 *   it, the message goes to the CDA of this service's own profile.</li>
 * </ul>
 * When the message was sent, its sync hash is saved for the producer.
 */
public class ProducerActionService extends IntentService {
    /**
     * Extra holding the {@link android.os.Message Message} to send to the CDA.
     */
    public static final String EXTRA_MESSAGE = "com.amazon.firecard.extra.MESSAGE";

    public static final String EXTRA_PRODUCER_ID = "com.amazon.firecard.extra.PRODUCER_ID";

    public static final String EXTRA_PROFILE_ID = "com.amazon.firecard.extra.PROFILE_ID";

    private static final String TAG = FireLog.getTag(ProducerActionService.class);

    /**
     * Explicit component, so only that package's service receives the producer messages.
     */
    private static final Intent CDA_BIND = new Intent("com.amazon.firecard.action.PRODUCER_BIND")
            .setClassName("com.amazon.firelauncher", "com.amazon.firecard.deviceagent.service.LocalProviderService");

    private final SparseArray<ServiceConnector<Messenger>> connections = new SparseArray<>();
    /**
     * Single connector reused for every intent without a profile ID; {@link #connections} holds one per profile ID.
     * IntentService handles intents one at a time on its worker thread.
     */
    private final ServiceConnector<Messenger> cdaConnection = ServiceConnector.newMessengerConnector(this, CDA_BIND, 17, true, new DefaultServiceBinder());

    public ProducerActionService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final Message msg = intent.getParcelableExtra(EXTRA_MESSAGE);
        // Without a message there is nothing to send, so the intent is ignored after warnOrDie.
        if (msg == null) {
            RuntimeUtils.warnOrDie(TAG, "Must pass Message with ProducerActionService.EXTRA_MESSAGE");
            return;
        }
        ServiceConnector<Messenger> connector = cdaConnection;
        if (intent.hasExtra(EXTRA_PROFILE_ID)) {
            final int profileId = intent.getIntExtra(EXTRA_PROFILE_ID, 0);
            connector = connections.get(profileId);
            if (connector == null) {
                connector = ServiceConnector.newMessengerConnector(this, CDA_BIND, 17, true, new DefaultServiceBinder() {
                    @Override
                    public boolean bindService(final Context context, final Intent service,
                            final ServiceConnection connection, final int flags) {
                        return MultipleProfileHelper.bindServiceOfProfile(context, service, connection, flags, profileId);
                    }
                });
                connections.put(profileId, connector);
            }
        }
        final ServiceCall.Result result = connector.execute(new ServiceCall<Void, Messenger>() {
            @Override
            public Void execute(Messenger service) throws RemoteException {
                service.send(msg);
                return null;
            }
        });
        if (result.error != null) {
            // Drops the connection after a failed send. The hash is not saved for a message that
            // was not delivered.
            connector.disconnect();
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Error sending message to CDA:", result.error);
            }
        } else {
            // Sets the class loader before reading the bundle, which arrived through a parcel.
            msg.getData().setClassLoader(getClass().getClassLoader());
            // May be null, since the builders in this package store a null hash.
            final byte[] hash = msg.getData().getByteArray("com.amazon.firecard.key.SYNC_HASH");
            try {
                // The producer ID extra is optional and may be null here.
                SyncUtils.saveSyncHash(this, hash, intent.getStringExtra(EXTRA_PRODUCER_ID));
            } catch (IOException e) {
                RuntimeUtils.warnOrDie(TAG, "Error saving sync hash", e);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the CDA binding and any per-key connections when the service ends.
        cdaConnection.disconnect();
        for (int i = 0; i < connections.size(); i++) {
            connections.valueAt(i).disconnect();
        }
    }
}
