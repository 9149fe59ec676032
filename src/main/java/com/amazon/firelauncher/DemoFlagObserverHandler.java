package com.amazon.firelauncher;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.utils.Utils;
import com.amazon.kor.demo.lib.DemoFlagObserver;
import com.amazon.kor.demo.lib.DemoManager;

/**
 * Handles DemoFlagObserver register/deregister requests on the main thread.
 */
public final class DemoFlagObserverHandler extends Handler {

    private static final String TAG = FireLog.getTag(DemoFlagObserverHandler.class);
    private static DemoFlagObserverHandler INSTANCE = new DemoFlagObserverHandler();

    public static DemoFlagObserverHandler getInstance() {
        return INSTANCE;
    }

    private DemoFlagObserverHandler() {
        // The message queue of the main looper will be used
        super(Looper.getMainLooper());
    }

    /**
     * Registers a DemoFlagObserver with the demo manager.
     * @param demoManager The demo manager.
     * @param demoFlagObserver The observer that should be notified.
     */
    public void registerDemoFlagObserver(DemoManager demoManager, DemoFlagObserver demoFlagObserver) {
        // what 1 means register and 2 means deregister. The values must match the cases in
        // handleMessage.
        final Message msg = Message.obtain(this, 1, new DemoFlagObserverClient(demoManager, demoFlagObserver));
        handleOrEnqueueMessage(msg);
    }

    /**
     * Unregisters a DemoFlagObserver.
     * @param demoManager The demo manager for which the observer was registered.
     * @param demoFlagObserver The observer that was previously passed to the registerDemoFlagObserver call.
     */
    public void deregisterDemoFlagObserver(DemoManager demoManager, DemoFlagObserver demoFlagObserver) {
        final Message msg = Message.obtain(this, 2, new DemoFlagObserverClient(demoManager, demoFlagObserver));
        handleOrEnqueueMessage(msg);
    }

    private void handleOrEnqueueMessage(Message msg) {
        // On the main thread the request is handled before this method returns. From other threads
        // it is posted and runs in order with other main-thread messages.
        if(Utils.isMainThread()) {
            handleMessage(msg);
            // A message that is never enqueued is not recycled by the looper, so it is recycled
            // here.
            msg.recycle();
        } else {
            msg.sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                ((DemoFlagObserverClient) msg.obj).registerDemoFlagObserver();
                break;
            case 2:
                ((DemoFlagObserverClient) msg.obj).deregisterDemoFlagObserver();
                break;
            default:
                // Only what values 1 and 2 are expected.
                RuntimeUtils.warnOrDie(TAG, "Unknown message " + msg.what);
                super.handleMessage(msg);
        }
    }

    /**
     * Bundles the manager and the observer so a single message object carries both.
     */
    private class DemoFlagObserverClient {
        private DemoManager demoManager;
        private DemoFlagObserver demoFlagObserver;

        private DemoFlagObserverClient(final DemoManager demoManager, final DemoFlagObserver demoFlagObserver) {
            this.demoManager = demoManager;
            this.demoFlagObserver = demoFlagObserver;
        }

        private void registerDemoFlagObserver() {
            demoManager.registerDemoFlagObserver(demoFlagObserver);
        }

        private void deregisterDemoFlagObserver() {
            demoManager.unregisterDemoFlagObserver(demoFlagObserver);
        }
    }

}
