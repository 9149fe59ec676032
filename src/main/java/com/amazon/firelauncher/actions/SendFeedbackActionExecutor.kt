/*
 * Decorates an executor so that card actions of type CloudProducerEventAction also send a custom
 * event back to their producers through the FireCard service. The send runs in a background
 * coroutine. The wrapped executor is always called afterward on the calling thread, whether the
 * send succeeds, fails or is skipped.
 */
package com.amazon.firelauncher.actions

import android.content.Context
import com.amazon.firecard.action.CloudProducerEventAction
import com.amazon.firecard.consumerapi.model.v1.Event
import com.amazon.firecard.consumerapi.model.v1.EventPayload
import com.amazon.firecard.consumerapi.model.v1.SendEventsInput
import com.amazon.firecard.deviceclient.clients.FireCardServiceClient
import com.amazon.firecard.deviceclient.consumers.CardConsumerProvider
import com.amazon.firecard.deviceclient.consumers.CardConsumerState
import com.amazon.firecard.template.Item
import com.amazon.firecard.template.Template
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.view.actions.ActionExecutor
import com.amazon.firelauncher.utils.ActionExecutorWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The default scope uses the IO dispatcher with a SupervisorJob, so one failed send does not
 * cancel the scope for later sends.
 */
class SendFeedbackActionExecutor(
    actionExecutor: ActionExecutor,
    private val fireCardServiceClient: FireCardServiceClient,
    private val cardConsumerProvider: CardConsumerProvider,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ActionExecutorWrapper(actionExecutor) {

    override fun doExecute(
        context: Context?,
        action: com.amazon.firecard.action.Action?,
        template: Template?,
        item: Item?
    ) {
        // Every other action type skips the send and goes straight to the wrapped executor.
        if (action is CloudProducerEventAction) {
            // The send is launched and not awaited, so doExecute returns without waiting for the
            // network call.
            coroutineScope.launch {
                // The consumer state is read inside the coroutine, at send time. Any state other
                // than Registered only logs an error, and the event is dropped.
                when (val consumerState = cardConsumerProvider.getCardConsumerState()) {
                    is CardConsumerState.Registered -> {
                        // Builds one PRODUCER_CUSTOM event addressed to the action's producerIds,
                        // with the action's content type and content as its payload.
                        val event = Event.builder()
                            .type(Event.Type.PRODUCER_CUSTOM)
                            .destination(action.producerIds)
                            .payload(
                                EventPayload.builder()
                                    .contentType(action.contentType)
                                    .content(action.eventContent)
                                    .build()
                            ).build()
                        // The registered consumer from the state check is attached, so the service
                        // can tell which consumer sent the event.
                        fireCardServiceClient.sendEvents(
                            SendEventsInput.builder()
                                .events(listOf(event))
                                .cardConsumer(consumerState.cardConsumer)
                                .build()
                        )
                    }
                    else -> FireLog.e(TAG, "Cannot send feedback because consumer state $consumerState is not registered or not loaded")
                }
            }
        }
        // This runs for every action, including CloudProducerEventAction, and is not ordered after
        // the background send.
        super.doExecute(context, action, template, item)
    }

    companion object {
        private val TAG = FireLog.getTag(SendFeedbackActionExecutor::class.java)
    }
}
