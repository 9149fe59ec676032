/*
 * Base for actions that pair an Action with optional button text, handing the action and its
 * metrics settings unchanged to BaseMetricsAction.
 */
package com.amazon.firelauncher.actions

import com.amazon.firelauncher.metrics.MetricsComponent
import com.amazon.firelauncher.metrics.MetricsConfig

abstract class ActionWithText(val action: Action, val text: String?, val metricsComponent: MetricsComponent, val metricsConfig: MetricsConfig, val contextualExtra: Int) : BaseMetricsAction(action, metricsComponent, metricsConfig, contextualExtra)
