package com.amazon.firelauncher.actions;

import android.content.Context;
import android.content.Intent;

import com.amazon.firelauncher.reccardproducer.utils.TimeProvider;

/***
 * Abstract class for a {@link Action} that is associated with an {@link Intent}. Sends an {@link Intent} in order to
 * perform the given action.
 * <p>
 * Subclasses must implement {@link #sendIntent(Context, Intent)} to tailor this to the particular Intent action.
 * </p>
 */
public abstract class IntentAction implements Action {
    /**
     * Protected so WeblabIntentAction can add extras to the same intent before it is sent.
     */
    protected final Intent intent;

    /**
     * Constructs a new {@link IntentAction}.
     * @param intent the {@link Intent} sent to perform this action.
     */
    protected IntentAction(final Intent intent) {
        this.intent = intent;
    }

    /*
     * Send the {@link Intent}-associated Service, Broadcast or Activity in order to perform the given action.
     * @param context The current Context.
     */
    @Override
    public void execute(Context context) {
        // Stamped on every execute, overwriting any earlier value, so repeated runs of one action
        // carry the latest time. The intent is mutated, not copied.
        intent.putExtra("com.amazon.firelauncher.ACTION_START_TIME", TimeProvider.getCurrentTimeMillis());
        sendIntent(context, intent);
    }

    /**
     * Sends the Intent with the given Context.
     * @param context the context with which the {@link Intent} should be sent.
     * @param intent the {@link Intent} to be sent.
     */
    protected abstract void sendIntent(final Context context, final Intent intent);
}
