package com.amazon.firecard.utility.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Binds a service, waits for it and runs calls on it. The calls block, so they must not be made
 * on the main thread, where the connection is delivered. A connector that keeps its connection
 * stays bound after a call until {@link #disconnect()}; one that doesn't unbinds after each call.
 *
 * @param <S> the service interface
 */
public class ServiceConnector<S> {

    /**
     * Turns the bound binder into the service interface.
     */
    public interface ServiceFactory<S> {
        S getService(IBinder iBinder);
    }

    private static final long CONNECT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);

    private final Context context;
    private final Intent intent;
    private final int bindFlags;
    private final boolean keepConnected;
    private final ServiceBinder binder;
    private final ServiceFactory<S> factory;

    private final Object lock = new Object();
    private Connection connection;

    /**
     * @param bindFlags the flags of {@link Context#bindService(Intent, ServiceConnection, int)}
     * @param keepConnected whether the connection stays open between calls
     */
    public ServiceConnector(final Context context, final Intent intent, final int bindFlags,
            final boolean keepConnected, final ServiceBinder binder, final ServiceFactory<S> factory) {
        this.context = Objects.requireNonNull(context);
        this.intent = Objects.requireNonNull(intent);
        this.bindFlags = bindFlags;
        this.keepConnected = keepConnected;
        this.binder = Objects.requireNonNull(binder);
        this.factory = Objects.requireNonNull(factory);
    }

    /**
     * A connector for a service that answers with a {@link Messenger}.
     */
    public static ServiceConnector<Messenger> newMessengerConnector(final Context context, final Intent intent,
            final int bindFlags, final boolean keepConnected, final ServiceBinder binder) {
        return new ServiceConnector<>(context, intent, bindFlags, keepConnected, binder,
                new ServiceFactory<Messenger>() {
                    @Override
                    public Messenger getService(final IBinder iBinder) {
                        return new Messenger(iBinder);
                    }
                });
    }

    /**
     * Binds the service if it isn't bound, then runs {@code call} on it.
     *
     * @return the call's value, or the error that stopped it
     */
    public <T> ServiceCall.Result execute(final ServiceCall<T, S> call) {
        synchronized (lock) {
            try {
                final S service = connect();
                return new ServiceCall.Result(call.execute(service), null);
            } catch (final Exception e) {
                // A failed call may have left a dead binding behind, so the next call binds anew.
                disconnectLocked();
                return new ServiceCall.Result(null, e);
            } finally {
                if (!keepConnected) {
                    disconnectLocked();
                }
            }
        }
    }

    /**
     * Unbinds the service, if bound.
     */
    public void disconnect() {
        synchronized (lock) {
            disconnectLocked();
        }
    }

    private S connect() throws Exception {
        if (connection == null) {
            final Connection newConnection = new Connection();
            if (!binder.bindService(context, intent, newConnection, bindFlags)) {
                throw new IllegalStateException("Unable to bind to " + intent);
            }
            connection = newConnection;
        }
        return connection.await();
    }

    private void disconnectLocked() {
        if (connection != null) {
            final Connection old = connection;
            connection = null;
            try {
                binder.unbindService(context, old);
            } catch (final IllegalArgumentException e) {
                // Already unbound by the system.
            }
        }
    }

    private final class Connection implements ServiceConnection {
        private S service;
        private boolean lost;

        @Override
        public synchronized void onServiceConnected(final ComponentName name, final IBinder iBinder) {
            service = factory.getService(iBinder);
            lost = false;
            notifyAll();
        }

        @Override
        public synchronized void onServiceDisconnected(final ComponentName name) {
            service = null;
            lost = true;
            notifyAll();
        }

        synchronized S await() throws InterruptedException, TimeoutException {
            final long deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MILLIS;
            while (service == null) {
                if (lost) {
                    throw new IllegalStateException("Connection lost to " + intent);
                }
                final long remaining = deadline - System.currentTimeMillis();
                if (remaining <= 0) {
                    throw new TimeoutException("Timed out binding to " + intent);
                }
                wait(remaining);
            }
            return service;
        }
    }
}
