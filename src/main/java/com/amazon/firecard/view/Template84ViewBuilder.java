/*
 * Binds the welcome weather card: greeting, location, current, max and min temperature, a weather
 * icon, and an optional action line that is either a live time or static text. onBindView fills
 * every view from the Template84 and replaces any running ActionTimeUpdater and
 * GreetingMessageUpdater. It then builds the root content description, and both updaters are given
 * the updateContentDescription runnable as a callback. onVisibilityChanged starts and stops those
 * updaters as the card is shown or hidden, and relies on onBindView having created the greeting
 * updater first. updateContentDescription reads the texts already on screen, so it has to run
 * after they are set.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.AndroidIntentAction;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template84;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.GreetingMessageUpdater;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.WeatherUtils;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

final class Template84ViewBuilder extends ViewBuilder implements VisibilityChangeResponder {
    private static final String TAG = FireLog.getTag(Template84ViewBuilder.class);

    private final View root;
    private final TextView greetingMessage;
    private final TextView location;
    private final TextView actionItemView;
    private final TextView currentTemp;
    private final TextView maxTemperature;
    private final TextView minTemperature;
    private final ImageView weatherStatusImage;
    /**
     * Recreated on every bind; the previous instance is stopped first so two updaters never drive
     * the same view.
     */
    private GreetingMessageUpdater greetingMessageUpdater;
    /**
     * A non-null value makes onVisibilityChanged skip both updaters entirely.
     */
    private String greetingMessageOverride;
    private ActionTimeUpdater actionTimeUpdater;
    /**
     * True when the current action item is a TimeItem; onVisibilityChanged uses it to decide
     * whether to restart the time updater.
     */
    boolean hasTimeAction;

    private final ViewHelper helper = new ViewHelper(TAG);
    /**
     * The last bound template, read by updateContentDescription; it is null until the first bind.
     */
    private Template84 template;

    /**
     * Wraps updateContentDescription so it can be passed to the updaters as a callback.
     */
    private final Runnable updateContentDescription = new Runnable() {
        @Override
        public void run() {
            Template84ViewBuilder.this.updateContentDescription();
        }
    };

    Template84ViewBuilder(final ViewGroup contentLayout) {
        this(contentLayout, true);
    }

    /**
     * With inflateLayout false, contentLayout itself becomes root and the child views are looked
     * up directly inside it, so another builder can host this card in a layout it already owns.
     */
    Template84ViewBuilder(final ViewGroup contentLayout, boolean inflateLayout) {
        final Context context = contentLayout.getContext();
        if (inflateLayout) {
            LayoutInflater inflater = LayoutInflater.from(context);
            root = inflater.inflate(R.layout.template_84, contentLayout, false);
        } else {
            root = contentLayout;
        }
        greetingMessage = (TextView) root.findViewById(R.id.greeting_message);
        location = (TextView) root.findViewById(R.id.weather_location);
        actionItemView = (TextView) root.findViewById(R.id.precipitation_or_action);
        currentTemp =  (TextView)root.findViewById(R.id.weather_current_temp);
        maxTemperature = (TextView)root.findViewById(R.id.max_temp);
        minTemperature = (TextView)root.findViewById(R.id.min_temp);
        weatherStatusImage = (ImageView) root.findViewById(R.id.weather_temperature_icon);
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(
            final Template template,
            final ImageLoader imageLoader,
            final TextColorProvider textColorProvider,
            final TextColorProvider subTextColorProvider,
            final ActionExecutor actionExecutor,
            final DownloadDataProvider downloadDataProvider,
            final ActivityBadgeCountProvider activityBadgeCountProvider,
            final String sourceId,
            final boolean sourceVisible,
            final String childViewParentHeader,
            final boolean isRoot,
            final ReportableSnapshot reportableSnapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }
        if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
            FireLog.d(TAG, "onBindView ");
        }
        this.template = (Template84) template;
        helper.withTemplate(this.template)
                .withImageLoader(imageLoader)
                 .withActionExecutor(actionExecutor)
                 .withAccessibilityInfo(this.template.getHeader(), 1, false)
                .withSnapshot(reportableSnapshot).prepare();

        // Only the first line of the location item is shown, styled with that item's spans.
        String locationText = this.template.getLocation().lines().get(0);
        helper.setText(location, locationText, this.template.getLocation().getStyleSpans(), false);

        // Any time updater from a previous bind is stopped before the action item is read, even if
        // the new action is not a time.
        if (null != actionTimeUpdater) {
            actionTimeUpdater.stop();
        }
        final Item actionItem = this.template.getActionItem();
        // Recomputed on every bind, so a later text action clears the flag that
        // onVisibilityChanged checks.
        hasTimeAction = actionItem instanceof TimeItem;
        if (hasTimeAction) {
            final TimeItem timeItem = (TimeItem) actionItem;
            // A fresh updater is created per bind and receives the view, the helper and the
            // description callback.
            actionTimeUpdater = new ActionTimeUpdater(actionItemView, helper, updateContentDescription);
            actionTimeUpdater.setTimeItem(timeItem);
            actionTimeUpdater.start();
        } else if (actionItem instanceof TextItem) {
            final TextItem text = (TextItem) actionItem;
            // Only the first line of a text action is shown.
            helper.setText(actionItemView, text.lines().get(0), text.getStyleSpans(), false);

        }
        //  Make Action item clickable if an action is specified
        //  and show or hide it depending on whether it is specified.
        final Action action = actionItem != null ? actionItem.getPrimaryAction() : null;
        // The action view is long-clickable only when a primary action exists. It is visible
        // whenever an action item exists, so an item without a primary action is shown but not
        // long-clickable.
        helper.setUpTemplateAction(actionItemView, action);
        actionItemView.setLongClickable(action != null);
        helper.setViewsVisible(actionItem != null, actionItemView);

        //  Set weather forecast icon.
        final Integer weatherIcon = WeatherUtils.getWeatherIcon(this.template.getWeatherForecast());
        // Setting the view to INVISIBLE rather than GONE keeps its layout space, so the
        // temperature views do not shift when no icon matches the forecast.
        if (weatherIcon != null) {
            weatherStatusImage.setVisibility(View.VISIBLE);
            weatherStatusImage.setImageResource(weatherIcon);
        } else {
            weatherStatusImage.setVisibility(View.INVISIBLE);
        }

        // The temperature item must hold at least three lines, read in the order current, max,
        // min; fewer lines make List.get throw IndexOutOfBoundsException. All three views share
        // the same style spans.
        final TextItem temperature = this.template.getTemperature();
        String currentTempText = temperature.lines().get(0);
        String maxTempText = temperature.lines().get(1);
        String minTempText = temperature.lines().get(2);
        helper.setText(currentTemp, currentTempText, temperature.getStyleSpans(), false);
        helper.setText(maxTemperature, maxTempText, temperature.getStyleSpans(), false);
        helper.setText(minTemperature, minTempText, temperature.getStyleSpans(), false);

        final String greetingMessageDefault = this.template.getGreetingMessageDefault();
        // Stored in a field so onVisibilityChanged can tell whether the greeting is fixed.
        greetingMessageOverride = this.template.getGreetingMessageOverride();
        // The previous greeting updater is stopped before it is replaced.
        if (null != greetingMessageUpdater) {
            greetingMessageUpdater.stop();
        }
        greetingMessageUpdater = new GreetingMessageUpdater(greetingMessage, greetingMessageOverride,
                greetingMessageDefault, updateContentDescription);
        // The new updater is stopped and then started, in that order.
        greetingMessageUpdater.stop();
        greetingMessageUpdater.start();

        // Runs last, so it reads the texts set above.
        updateContentDescription();
    }

     void updateContentDescription() {
        // Max and min are taken from the displayed text rather than from the template, so they
        // match what is on screen.
        final String[] temperatures = new String[]{
                maxTemperature.getText().toString(),
                minTemperature.getText().toString()
        };
        final String greetingMessage = this.greetingMessage.getText().toString();
        final String location = this.location.getText().toString();
        final String currentTemperature = currentTemp.getText().toString();
        // The weather status is the only value taken from the template instead of from a view.
        final String weatherStatus = template.getWeatherStatus();
        String actionString = "";
        final Item actionItem = template.getActionItem();
        // For an intent action, the action view becomes its own accessibility target and
        // actionString stays empty, so its text is not read twice. For any other action, the view
        // is excluded and its text is folded into the root description.
        if (actionItem != null && actionItem.getPrimaryAction() instanceof AndroidIntentAction) {
            actionItemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            actionItemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            actionString = actionItemView.getText() != null ? actionItemView.getText().toString() : "";
        }
        //  Build the content description from the displayed texts; "--" means no weather data.
        String contentDescription;
        // A current temperature of "--" selects the offline string, which is formatted with only
        // the greeting and the location.
        if (currentTemperature.equalsIgnoreCase("--")) {
            contentDescription = String.format(
                    root.getContext().getString(R.string.welcome_weather_description_offline),
                    greetingMessage, location);
        } else if (ForecastDrawerState.getInstance().getState() == null) {
            // A null drawer state picks the collapsed-panel string and any other state picks the
            // expanded one. Both are formatted with the same seven arguments, in order: greeting,
            // location, current temperature, status, max, min, action.
            contentDescription = String.format(
                    root.getContext().getString(R.string.welcome_weather_description_online),
                    greetingMessage, location, currentTemperature, weatherStatus,
                    temperatures[0], temperatures[1], actionString);
        } else {
            contentDescription = String.format(
                    root.getContext().getString(R.string.welcome_weather_description_online_expanded_panel),
                    greetingMessage, location, currentTemperature, weatherStatus,
                    temperatures[0], temperatures[1], actionString);
        }

        // The whole description is set on root, so the card is announced as a single element.
        root.setContentDescription(contentDescription);
    }

    /**
     * When the greeting is fixed, neither updater is started or stopped, including the time
     * updater.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        // Return if we have a provided greeting message as you don't need to update the TextView
        if (greetingMessageOverride != null) {
            return;
        }

        // On show, the greeting updater restarts; the time updater restarts only if the current
        // action is a time.
        if (visible) {
            greetingMessageUpdater.start();
            if (hasTimeAction && null != actionTimeUpdater) {
                actionTimeUpdater.start();
            }

        } else {
            // On hide, both updaters are stopped; the time updater is stopped even when the
            // current action is not a time.
            greetingMessageUpdater.stop();
            if (null != actionTimeUpdater) {
                actionTimeUpdater.stop();
            }
        }
    }

    @Override
    protected void onViewRecycled() {
        helper.reset();
    }

    @Override
    protected void setUpItem(int index,
                             ImageItem item,
                             DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider activityBadgeCountProvider,
                             String sourceId,
                             String childViewParentHeader,
                             ReportableSnapshot reportableSnapshot) {
        //  No-op, this template binds its views in onBindView
    }
}
