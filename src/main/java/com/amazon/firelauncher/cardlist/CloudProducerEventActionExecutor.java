package com.amazon.firelauncher.cardlist;

import android.content.Context;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.CloudProducerEventAction;
import com.amazon.firecard.deviceclient.events.FireCardServiceEventSender;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;

/**
 * ActionExecutor that wraps actions and sends a {@link com.amazon.firecard.action.CloudProducerEventAction}
 * as a producer event.
 */
public class CloudProducerEventActionExecutor extends ActionExecutorWrapper {
    /**
     * Used only for actions of type CloudProducerEventAction.
     */
    private final FireCardServiceEventSender fireCardServiceEventSender;

    /**
     * Constructor for the Executor.
     * @param wrappedExecutor ActionExecutor to wrap.
     * @param fireCardServiceEventSender Sender used for producer events.
     */
    public CloudProducerEventActionExecutor(final ActionExecutor wrappedExecutor, final FireCardServiceEventSender fireCardServiceEventSender) {
        super(wrappedExecutor);
        this.fireCardServiceEventSender = fireCardServiceEventSender;
    }


    /**
     * Sends a producer event for {@link CloudProducerEventAction}s, then delegates to the wrapped executor.
     *
     * @param context The {@link Context}
     * @param action The {@link Action} to be executed
     * @param originalTemplate The {@link Template} from which this Action was invoked
     * @param item The {@link Item} on which the action is being executed
     */
    @Override
    public void doExecute(Context context, Action action, Template originalTemplate, Item item) {
        // The producer event is sent before delegation. Every action, producer event or not, is
        // still passed on to the wrapped executor afterwards.
        if(action instanceof CloudProducerEventAction) {
            CloudProducerEventAction producerEventAction = (CloudProducerEventAction) action;
            fireCardServiceEventSender.sendProducerEvent(producerEventAction);
        }
        super.doExecute(context, action, originalTemplate, item);
    }
}
