/*
 * Wraps another action executor so that a not-interested action reports its feedback before the
 * wrapped executor runs; any other action passes straight through. The ad or non-ad branch is
 * picked from the item's metric reporting info. An item that is not reportable, or has no info,
 * takes the personalization path. The ad branch reads the application context and the card
 * position from the clicked view.
 */
package com.amazon.firelauncher.itemsuppression;

import android.content.Context;
import android.view.View;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.NotInterestedAction;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.MetricReportingInfo;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.utils.ReportableItem;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firelauncher.metrics.viewability.Event;
import com.amazon.firelauncher.metrics.viewability.EventType;
import com.amazon.firelauncher.metrics.viewability.Publisher;
import com.amazon.firelauncher.metrics.viewability.SlotClick;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;
import com.amazon.firelauncher.utils.CardUtils;

/**
 * Handles "not interested" on an item. For an ad, the ad's content is paused and the feedback is
 * published as an ad FEEDBACK event for the slot; for other content, the feedback goes to the
 * personalization service. The action then continues down the chain, which removes the item.
 */
public class NotInterestedActionExecutor extends ActionExecutorWrapper {
    private final PersonalizationFeedbackSender feedbackSender;
    private final AdPauseManager adPauseManager;
    private final Publisher publisherDelegate;
    /**
     * Sent as the target of every ad feedback slot click that this executor publishes.
     */
    private final String targetId;

    public NotInterestedActionExecutor(final ActionExecutor wrapped,
                                       final PersonalizationFeedbackSender feedbackSender,
                                       final AdPauseManager adPauseManager,
                                       final Publisher publisherDelegate,
                                       final String targetId) {
        super(wrapped);
        this.feedbackSender = feedbackSender;
        this.adPauseManager = adPauseManager;
        this.publisherDelegate = publisherDelegate;
        this.targetId = targetId;
    }

    @Override
    public Action onExecute(final View view, final Action action, final Template template, final Item item) {
        if (action instanceof NotInterestedAction) {
            final NotInterestedAction notInterested = (NotInterestedAction) action;
            final MetricReportingInfo mri = item instanceof ReportableItem
                    ? ((ReportableItem) item).getMetricReportingInfo() : null;
            // A null info skips the ad check, so such items always go to the feedback sender.
            if (mri != null && isAd(mri)) {
                adPauseManager.pause(notInterested.getContentId());
                final Event feedback = new Event(EventType.FEEDBACK);
                feedback.setUserFeedback(notInterested.getUserFeedback());
                final Context context = view.getContext().getApplicationContext();
                publisherDelegate.publish(feedback, new SlotClick(context, targetId, mri, CardUtils.getCardPosition(view)));
            } else {
                feedbackSender.send(notInterested);
            }
        }
        // Reached for every action, including a not-interested one after its feedback is sent, so
        // the wrapped chain still executes it.
        return super.onExecute(view, action, template, item);
    }

    private static boolean isAd(final MetricReportingInfo mri) {
        // An unserved slot, or one with no provider list, never counts as an ad, whatever
        // providers it might name.
        if (mri.isUnserved() || mri.getProviders() == null) {
            return false;
        }
        // One provider of type THIRD_PARTY_ADS or FIRST_PARTY_ADS is enough: providers of types
        // CONTENT and FIRST_PARTY_ADS make an ad, while an empty list returns false.
        for (MetricReportingInfo.Provider provider : mri.getProviders()) {
            if ("THIRD_PARTY_ADS".equals(provider.getType()) || "FIRST_PARTY_ADS".equals(provider.getType())) {
                return true;
            }
        }
        return false;
    }
}
