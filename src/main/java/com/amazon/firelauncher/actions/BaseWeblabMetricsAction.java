/*
 * Combines metric reporting with weblab tagging. The given IntentAction is wrapped in a
 * WeblabIntentAction, which becomes both the action run by BaseMetricsAction.execute and the
 * target of setWeblabInfo. Because both paths share that one wrapper, weblab extras set before
 * execute are on the intent that is sent.
 */
package com.amazon.firelauncher.actions;

import com.amazon.firelauncher.metrics.MetricsComponent;
import com.amazon.firelauncher.metrics.MetricsConfig;

/***
 * An abstract Weblab-supporting {@link BaseMetricsAction}.
 */
abstract class BaseWeblabMetricsAction extends BaseMetricsAction implements WeblabAction {
    /**
     * The same object passed to the superclass as the executed action, kept here with its
     * WeblabAction type so setWeblabInfo can reach it.
     */
    private final WeblabAction baseAction;

    protected BaseWeblabMetricsAction(final IntentAction intentAction, 
                                      final MetricsComponent pmetComponent, 
                                      final MetricsConfig metricsConfig, 
                                      final Integer contextualExtra) {
        this(new WeblabIntentAction(intentAction), pmetComponent, metricsConfig, contextualExtra);
    }

    /**
     * Private, so the wrapper is always created from an IntentAction by the constructor above.
     */
    private BaseWeblabMetricsAction(final WeblabAction weblabAction, 
                                    final MetricsComponent pmetComponent, 
                                    final MetricsConfig metricsConfig, 
                                    final Integer contextualExtra) {
        super(weblabAction, pmetComponent, metricsConfig, contextualExtra);
        baseAction = weblabAction;
    }

    @Override
    public void setWeblabInfo(String weblabId, String treatment) {
        baseAction.setWeblabInfo(weblabId, treatment);
    }
}
