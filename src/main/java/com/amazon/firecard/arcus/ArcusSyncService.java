/*
 * Android service that builds one ArcusSyncAdapter in onCreate from the application's ArcusCache
 * and the device attribute store, then hands its binder to the sync framework in onBind. The
 * service lifecycle runs onCreate before onBind, so the adapter is set by then.
 */
package com.amazon.firecard.arcus;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.sync.api.SyncAttributeStore;

/**
 * Service with a single {@link ArcusSyncAdapter} that ties the app configs of the
 * {@link ArcusCache} to the app's sync feature.
 */

public abstract class ArcusSyncService extends Service {

    private interface CsfAttributeStoreProvider {
        SyncAttributeStore get();
    }

    private final CsfAttributeStoreProvider csfAttributeStoreProvider = new CsfAttributeStoreProvider() {

        @Override
        public SyncAttributeStore get() {
            return SyncAttributeStore.getInstance(ArcusSyncService.this);
        }
    };
	
	private ArcusSyncAdapter adapter;

	@Override
	public void onCreate() {
		super.onCreate();
		
		Application app = getApplication();
		// An application that does not implement ArcusClient fails service creation with
		// IllegalStateException; a null application is named as null in the message.
		if (!(app instanceof ArcusClient)) {
			throw new IllegalStateException("Application class (" + (app == null ? "null" : app.getClass())
					+ ") in Arcus client app must implement ArcusClient to provide the correct "
					+ "app configs to sync.");
		}
		
		adapter = new ArcusSyncAdapter(getApplicationContext(), ((ArcusClient)app).getArcusCache(),
				csfAttributeStoreProvider.get());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return adapter.getSyncAdapterBinder();
	}    
}
