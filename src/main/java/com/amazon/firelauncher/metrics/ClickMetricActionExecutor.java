/*
 * Wraps another action executor so that each click on a content card is reported as metrics before
 * the wrapped executor runs the action. onExecute works out the card position, the clicked card
 * and the item position, and may rewrite a rec card's intent ref marker. It then sends a launcher
 * click event for KSO widgets and records an engagement metric and a user action metric through
 * the shared reporter. Last, it delegates with the possibly rewritten action. When the clicked
 * card is an aggregate copy wrapper, its snapshot for the template overrides the producer id, card
 * id, template id and content types. The network state adds offline markers to metric names and
 * sub events.
 */
package com.amazon.firelauncher.metrics;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.amazon.firecard.Card;
import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.utils.SerializationHelper;
import com.amazon.firecard.utility.Compression;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firehome.metrics.LauncherClickEvent;
import com.amazon.firelauncher.R;
import com.amazon.firelauncher.card.DaliAggregateLauncherCardCopyWrapper;
import com.amazon.firelauncher.channels.ContentChannel;
import com.amazon.firelauncher.metrics.engagement.CardEngagementMetric;
import com.amazon.firelauncher.network.NetworkState;
import com.amazon.firelauncher.templatedatasources.AggregateLauncherCardCopy;
import com.amazon.firelauncher.templatedatasources.LauncherCard;
import com.amazon.firelauncher.templatedatasources.ReadableDataset;
import com.amazon.firelauncher.templatedatasources.SimpleLauncherCard;
import com.amazon.firelauncher.utils.ActionExecutorWrapper;
import com.amazon.firelauncher.utils.CardUtils;
import com.amazon.firemetrics.MetricReporter;
import com.amazon.firemetrics.MetricsValidationException;
import com.amazon.firemetrics.UserActionMetric;
import com.amazon.firemetrics.engagement.EngagementMetric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fire up an appropriate metric for user actions from content cards.
 */
public class ClickMetricActionExecutor extends ActionExecutorWrapper {

    private static final String TAG = FireLog.getTag(ClickMetricActionExecutor.class);
    /**
     * One shared helper for all instances, used only to serialize the clicked template when a
     * proxy card has to be built.
     */
    private static final SerializationHelper SERIALIZATION_HELPER = new SerializationHelper();
    /**
     * Supplies the target id, metrics config and metrics component used by every metric this
     * executor records.
     */
    private final ContentChannel channel;
    private final ReadableDataset<LauncherCard> dataSource;
    private final MetricReporter minervaMetricReporter;
    private final NetworkState networkState;

    /**
     * Ctor.
     * @param channel Channel where this card lives.
     * @param dataSource Data source where this card lives
     * @param minervaMetricReporter Reporter for user action metric.
     * @param actionExect Executor to wrap - this should execute the action we received.
     * @param networkState Network state checker instance
     */
    public ClickMetricActionExecutor(
            final ContentChannel channel,
            final ReadableDataset<LauncherCard> dataSource,
            final MetricReporter minervaMetricReporter,
            final ActionExecutor actionExect,
            final NetworkState networkState) {
        // The wrapped executor runs the action itself; onExecute reaches it through
        // super.onExecute at each of its two exits.
        super(actionExect);
        this.channel = channel;
        this.dataSource = dataSource;
        this.minervaMetricReporter = minervaMetricReporter;
        this.networkState = networkState;
    }

    @Override
    public Action onExecute(final View view, final Action aIn, final Template template, final Item item) {
        // Starts as the incoming action and may be replaced by the ref-marker rewrite; aIn stays
        // unchanged for type checks, content types and the early exit on proxy failure.
        Action a = aIn;
        final Context context = view.getContext().getApplicationContext();
        // Set when the card is missing from the data source or the item position cannot be
        // identified; it makes the engagement metric name "Defective Click".
        boolean isDefectiveClick = false;

        final int clickMetricPosition;
        // The view's own position is tried first; the lookup by template in the data source is the
        // fallback, and -1 from both is still reported as the card position.
        int metricPos = CardUtils.getCardPosition(view);
        if (metricPos != -1) {
            clickMetricPosition = metricPos;
        } else {
            // Look up position by template. If a card has been removed from the datasource, find
            // position could return -1, so output a warning and keep going.
            int foundPos = CardUtils.findCardPositionInDataSource(dataSource, template);
            if (foundPos != -1) {
                clickMetricPosition = foundPos;
            } else {
                if (FireLog.isLoggable(TAG, Log.WARN))  {
                    FireLog.w(TAG, "Cannot find card position in datasource");
                }
                clickMetricPosition = -1;
            }
        }

        // If we don't find the card, build a proxy card from the template.
        LauncherCard clickedCard = CardUtils.findCardThatContainsTemplate(dataSource.getItems(), template);
        // A click on a card the data source no longer holds is still reported, using a card built
        // with "unknown" producer and card ids, the channel target id and the compressed JSON of a
        // one-element list holding the template.
        if (clickedCard == null) {
            if (FireLog.isLoggable(TAG, Log.ERROR))  {
                FireLog.e(TAG, "Cannot find card in datasource, building proxy card");
            }
            isDefectiveClick = true;
            try {
                String templateString = SERIALIZATION_HELPER.writeObjectAsString(Collections.singletonList(template));
                Card card = new Card.Builder("unknown", "unknown",
                        channel.getTargetId(), Compression.compress(templateString), -1).build();
                clickedCard = SimpleLauncherCard.create(card, minervaMetricReporter);
            }
            catch (Exception ex) {
                // If the proxy card cannot be built, no metric is recorded and the original action
                // runs unchanged.
                RuntimeUtils.warnOrDie(TAG, "Cannot build proxy card", ex);
                return super.onExecute(view, aIn, template, item);
            }
        }

        // Null unless the clicked card is an aggregate copy wrapper; a null snapshot makes the id
        // and content-type helpers fall back to the card itself.
        AggregateLauncherCardCopy.LauncherCardSnapshot launcherCardSnapshot =
                getLauncherCardSnapshot(clickedCard, template);

        //this is for template that does not have item positions
        String itemMetricPosition = CardUtils.getItemPosition(dataSource.getItems(), template, item);

        // When CardUtils finds no position, it comes from the clicked view's id; both footer and
        // link give "footer", which later also becomes a sub event.
        if (itemMetricPosition == null) {
            int id = view.getId();
            // Logic for having positions on templates that don't have them already, along with
            // item positions that cannot be identified with CardUtils.getItemPosition.
            switch (id) {
                case (R.id.header):
                    itemMetricPosition = "header";
                    break;
                case (R.id.footer):
                    itemMetricPosition = "footer";
                    break;
                case (R.id.clickable_text):
                    itemMetricPosition = "text";
                    break;
                case (R.id.link):
                    itemMetricPosition = "footer";
                    break;
                case (R.id.hints_view):
                    itemMetricPosition = "ah";
                    break;
                default:
                    // An item whose position cannot be identified counts as a defective click.
                    isDefectiveClick = true;
                    // The fallback position is the item's class simple name, so an item of class
                    // Foo is reported at position "Foo".
                    itemMetricPosition = item.getClass().getSimpleName();
                    if (FireLog.isLoggable(TAG, Log.ERROR))  {
                        FireLog.e(TAG, "Cannot find item position in card. Type: " + itemMetricPosition);
                    }
            }
        }

        MetricsConfig metricsConfig = channel.getMetricsConfig();
        String widgetId = WidgetIdExtractor.getWidgetId(clickedCard);
        boolean isRecCard = CardUtils.isRecCard(clickedCard);
        List<String> contentTypeList = getContentTypeList(aIn, clickedCard, launcherCardSnapshot);

        //TODO: Should this be part of metrics processing in KSOMetricUtils?
        if (aIn instanceof AndroidIntentAction && isRecCard) {
            // Only intent actions on rec cards get a rewritten ref marker, and the rewritten
            // action is what gets recorded and executed.
            a = PdRefMarkerUtils.modifyRefMarker(metricsConfig, contentTypeList,
                    (AndroidIntentAction)aIn, context, clickMetricPosition, itemMetricPosition);
        }
        // The item id is treated as the ASIN, both for the KSO event and as the engagement content
        // id of rec cards.
        String asin = item.getId();

        // KSO widgets get an extra click event stamped with the current time, carrying both
        // positions, the channel short name, widget id, template id and device type.
        if (KSOMetricUtils.isKsoWidget(widgetId)) {
            Bundle logExtras = new LauncherClickEvent.Builder(asin, System.currentTimeMillis())
                                                     .withItemPosition(itemMetricPosition)
                                                     .withChannel(metricsConfig.getShortName())
                                                     .withWidget(widgetId)
                                                     .withTemplateId(template.getTemplateId())
                                                     .withCardPosition(clickMetricPosition)
                                                     .withDeviceType(RefMarkerInfo.getDeviceType(Build.MODEL))
                                                     .toBundle();
            KSOMetricUtils.sendMetricEvent(context, logExtras);
        }

        // The engagement metric is recorded before the user action metric, and both see the
        // possibly rewritten action.
        reportEngagementMetric(a, isDefectiveClick, context, clickedCard, clickMetricPosition,
                itemMetricPosition, asin, isRecCard, contentTypeList, launcherCardSnapshot);
        reportUserActionMetric(a, contentTypeList, itemMetricPosition);
        return super.onExecute(view, a, template, item);
    }

    /**
     * Returns the wrapper's snapshot that matches the template, or null for any other kind of
     * card.
     */
    private AggregateLauncherCardCopy.LauncherCardSnapshot getLauncherCardSnapshot(LauncherCard launcherCard, Template template) {
        AggregateLauncherCardCopy.LauncherCardSnapshot launcherCardSnapshot = null;
        if (launcherCard instanceof DaliAggregateLauncherCardCopyWrapper) {
            DaliAggregateLauncherCardCopyWrapper daliCard = (DaliAggregateLauncherCardCopyWrapper) launcherCard;
            launcherCardSnapshot = daliCard.findLauncherCardSnapshotFromTemplate(template);
        }
        return launcherCardSnapshot;
    }

    private void reportEngagementMetric(final Action action, final boolean isDefectiveClick,
                                        final Context context, final LauncherCard clickedCard, final int clickMetricPosition,
                                        final String itemMetricPosition, final String asin, final boolean isRecCard,
                                        final List<String> contentTypeList,
                                        final AggregateLauncherCardCopy.LauncherCardSnapshot launcherCardSnapshot) {
        // Producer, card and template ids prefer the snapshot; the metric name comes from the
        // action type, the defective flag and connectivity.
        EngagementMetric cem = new CardEngagementMetric(getProducerId(clickedCard, launcherCardSnapshot),
                getCardId(clickedCard, launcherCardSnapshot),
                getTemplateId(clickedCard, launcherCardSnapshot),
                getNonAnonymousMetric(action.getActionType(), isDefectiveClick),
                context, channel, clickedCard, clickMetricPosition);
        cem.setItemPosition(itemMetricPosition);
        String target = clickedCard.getTarget();
        // Filter selection info is added from the card target only when the helper finds it valid.
        DaliEngagementMetricUtils.Companion.appendFilterSelectionInfoIfValid(cem, target);

        // Rec cards use the ASIN as content id; the next check covers the remaining cards, so at
        // most one of the two sets it.
        if (isRecCard && !TextUtils.isEmpty(asin)) {
            cem.setContentId(asin);
        }

        if (!isRecCard && !contentTypeList.isEmpty() && !TextUtils.isEmpty(contentTypeList.get(0))) {
            cem.setContentId(contentTypeList.get(0));
        }

        // A validation failure goes to warnOrDie instead of escaping onExecute as a checked
        // exception.
        try {
            minervaMetricReporter.record(cem);
        } catch (MetricsValidationException mvex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mvex);
        }
    }

    /**
     * For example, a card whose id contains "RECENT_APPS" reports its own id even when a snapshot
     * exists; other cards with a snapshot report the snapshot id.
     */
    private String getCardId(LauncherCard cardForAction, AggregateLauncherCardCopy.LauncherCardSnapshot launcherCardSnapshot) {
        // If we have a snapshot and the card is not a RECENT_APPS or COMBINED_ITEMS one,
        // report the snapshot id instead of the card id.
        if (launcherCardSnapshot != null && (!cardForAction.getCardId().contains("RECENT_APPS"))
            && (!cardForAction.getCardId().contains("COMBINED_ITEMS"))) {
            return launcherCardSnapshot.getCardId();
        } else {
            return cardForAction.getCardId();
        }
    }

    private String getProducerId(LauncherCard cardForAction, AggregateLauncherCardCopy.LauncherCardSnapshot launcherCardSnapshot) {
        if (launcherCardSnapshot != null) {
            return launcherCardSnapshot.getProducerId();
        } else {
            return cardForAction.getProducerId();
        }
    }

    private int getTemplateId(LauncherCard cardForAction, AggregateLauncherCardCopy.LauncherCardSnapshot launcherCardSnapshot) {
        if (launcherCardSnapshot != null) {
            return launcherCardSnapshot.getTemplateId();
        } else {
            return cardForAction.getFirstTemplate().getTemplateId();
        }
    }

    private void reportUserActionMetric(final Action action, final List<String> contentTypeList,
                                        final String itemMetricPosition) {
        // The metric is named after the channel's metrics component, with the action type mapped
        // by getAction.
        UserActionMetric am = new UserActionMetric(channel.getMetricsComponent().toString(),
                getAction(action));
        String subEvent = getSubEvent(channel.getTargetId(), contentTypeList, itemMetricPosition);
        // An empty sub event, which getSubEvent returns when it has no parts, is not attached.
        if (!subEvent.isEmpty()) {
            am.addSubEvent(subEvent);
        }

        try {
            minervaMetricReporter.record(am);
        } catch (MetricsValidationException mvex) {
            RuntimeUtils.warnOrDie(TAG, "Exception when reporting metric", mvex);
        }
    }

    /**
     * Content types come first from the snapshot's CONTENT_TYPE extra, then from the intent's
     * CONTENT_TYPE extra as a single entry, then from the card; a non-intent action without
     * snapshot extras gives an empty list.
     */
    private List<String> getContentTypeList(Action aIn, LauncherCard clickedCard,
                                            AggregateLauncherCardCopy.LauncherCardSnapshot launcherCardSnapshot) {
        if (launcherCardSnapshot != null && launcherCardSnapshot.getExtras() != null) {
            return CardUtils.getContentTypes(launcherCardSnapshot.getExtras().get("CONTENT_TYPE"));
        } else if (aIn instanceof AndroidIntentAction) {
            String contentType = (String) ((AndroidIntentAction)aIn).getExtra("CONTENT_TYPE");
            return contentType != null
                    ? Collections.singletonList(contentType)
                    : CardUtils.getContentTypes(clickedCard);
        }
        return Collections.emptyList();
    }

    /**
     * A defective click is always "Defective Click" with no offline suffix; otherwise an empty or
     * LAUNCH type becomes "Card Click", so a LAUNCH while offline gives "Card Click_offline".
     */
    private String getNonAnonymousMetric(String action, final boolean isDefectiveClick) {
        if (isDefectiveClick) {
            return "Defective Click";
        }

        if (TextUtils.isEmpty(action) || action.equals("LAUNCH")) {
            action = "Card Click";
        }

        if (!networkState.isConnected()) {
            action += "_offline";
        }
        return action;
    }

    /**
     * An empty or LAUNCH action type is reported as "OPEN"; any other type passes through as is.
     */
    private String getAction(Action action) {
        String actionType = action.getActionType();
        if (TextUtils.isEmpty(actionType) || actionType.equals("LAUNCH")) {
            actionType = "OPEN";
        }
        return actionType;
    }

    /**
     * Joins, in order, the short form of the first content type, a header or footer position, and
     * "offline"; with short type T, position "footer" and no network the result is
     * "T_footer_offline".
     */
    private String getSubEvent(String channelId, List<String> contentTypeList, String itemMetricPosition) {
        final List<String> subEventContentTypes = new ArrayList<>();

        if (!contentTypeList.isEmpty() && !TextUtils.isEmpty(contentTypeList.get(0))) {
            subEventContentTypes.add(MetricsConfig.getShortContentType(contentTypeList.get(0)));
        }

        if ("header".equals(itemMetricPosition) || "footer".equals(itemMetricPosition)) {
            subEventContentTypes.add(itemMetricPosition);
        }

        if (!networkState.isConnected()) {
            subEventContentTypes.add("offline");
        }

        return TextUtils.join("_", subEventContentTypes.toArray());
    }
}
