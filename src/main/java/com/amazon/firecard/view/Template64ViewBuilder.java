package com.amazon.firecard.view;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template64;
import com.amazon.firecard.template.TextItem;
import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.WeatherUtils;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

import java.util.Locale;

/**
 * This class builds views for {@link com.amazon.firecard.template.Template64}.
 */
final class Template64ViewBuilder extends ViewBuilder implements VisibilityChangeResponder {
    /**
     * Every view lookup below runs once per builder; onBindView only rebinds these same views, so
     * one instance can be bound again and again.
     */
    private static final String TAG = FireLog.getTag(Template64ViewBuilder.class);
    private final ViewHelper helper = new ViewHelper(TAG);
    private final View root;
    private final View divider;
    private final TextView day;
    private final TextView date;
    private final TextView location;
    private final TextView actionItemView;
    private final TextView currentTemp;
    private final TextView minMaxTemp;
    private final ImageView weatherStatusImage;
    private final View contentView;
    private final String viewDescription;
    private final String dayFormat;
    private final String dateFormat;
    private final SimpleDailyTimeUpdater dayTimeUpdater;
    private final SimpleDailyTimeUpdater dateTimeUpdater;
    private final ActionTimeUpdater actionTimeUpdater;
    private final int imageResourceId = R.id.weather_temperature_icon;
    private final Runnable updateContentDescription = new Runnable() {
        @Override
        public void run() {
            updateContentDescription();
        }
    };

    // Fixed date to show instead of the current one; when null, the time updaters keep day and date current.
    private Long dateOverride;
    private Template64 template;
    private boolean hasTimeAction;

    /**
     * Instantiates a new ViewBuilder for {@link com.amazon.firecard.template.Template64}.
     *
     * @param parent The parent ViewGroup used to measure the size of the view. This will not be modified.
     */
    Template64ViewBuilder(final ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout parameters and the inflated root
        // is not added to it.
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_64, parent, false);

        divider = root.findViewById(R.id.top_divider);
        day = (TextView) root.findViewById(R.id.weather_day);
        date = (TextView) root.findViewById(R.id.weather_date);
        location = (TextView) root.findViewById(R.id.weather_location);

        actionItemView = (TextView) root.findViewById(R.id.weather_action);
        currentTemp = (TextView) root.findViewById(R.id.weather_current_temp);
        minMaxTemp = (TextView) root.findViewById(R.id.weather_max_min_temp);
        weatherStatusImage = (ImageView) root.findViewById(imageResourceId);
        contentView = root.findViewById(R.id.content_view);
        viewDescription = root.getContext().getString(R.string.acc_weather_card);

        // The patterns come from the device locale, so the field order follows local rules; in
        // en_US "MMMMd" yields "MMMM d", for example "July 4".
        Locale locale = root.getContext().getResources().getConfiguration().locale;
        dayFormat = DateFormat.getBestDateTimePattern(locale, "EEEE");
        dateFormat = DateFormat.getBestDateTimePattern(locale, "MMMMd");
        dayTimeUpdater = new SimpleDailyTimeUpdater(day, dayFormat);
        // Only the date updater gets the callback, so the accessibility description is rebuilt
        // whenever the date text changes.
        dateTimeUpdater = new SimpleDailyTimeUpdater(date, dateFormat, updateContentDescription);
        actionTimeUpdater = new ActionTimeUpdater(actionItemView, helper, null);
    }

    @Override
    public View getView() {
        return root;
    }

    /**
     * Nothing is bound per item here; every view of this card is bound directly in onBindView.
     */
    @Override
    protected void setUpItem(int atIndex, ImageItem item, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String sizeLabel,
                             String legibilityLabel, ReportableSnapshot snapshot) {
    }

    /**
     * Binds the data in the specified template to the contained view elements.
     *
     * @param template                The template that contains the template data.
     * @param imageLoader             The provider of the images for the view.
     * @param textColorProvider       The provider of the colors of text.
     * @param subTextColorProvider    The provider of alternative colors when text.
     * @param actionExecutor          The action executor to handle actions.
     * @param downloadDataProvider    The download data to provide download status of bound view and
     *                                update it.
     * @param badgeCountProvider      The badge count provider to provide badge count information.
     * @param sizeLabel               The signature name for this device which can be used to
     *                                generate digest for a particular size.
     * @param legibilityLabel         The signature name for this device which can be used to
     *                                generate digest for a particular legibility.
     * @param enableAccessibility     Tells the view builder whether to prepare for using Accessibility.
     * @param snapshot                The snapshot which contains all snapshot groups and their
     *                                respective views.
     */
    @Override
    public void onBindView(Template template, ImageLoader imageLoader, TextColorProvider textColorProvider,
                           TextColorProvider subTextColorProvider, ActionExecutor actionExecutor,
                           DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider badgeCountProvider, String sizeLabel, boolean unused,
                           String legibilityLabel, boolean enableAccessibility, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Throws ClassCastException for any other template type; the null case is already handled
        // above.
        this.template = (Template64) template;

        // The header counts as the card's single accessible item.
        helper.withTemplate(this.template).withImageLoader(imageLoader)
                .withActionExecutor(actionExecutor).withAccessibilityInfo(this.template.getHeader(), 1,
                enableAccessibility).withSnapshot(snapshot).prepare();

        // The location item needs at least one line; only the first is shown.
        final String locationText = this.template.getLocation().lines().get(0);
        helper.setText(location, locationText, this.template.getLocation().getStyleSpans(), false);

        // Kept in a field because onVisibilityChanged must not restart the updaters while a fixed
        // date is shown.
        dateOverride = this.template.getDateOverride();

        // Date/Day gets an updater if there's no override.
        dayTimeUpdater.stop();
        dateTimeUpdater.stop();
        if (dateOverride == null) {
            dayTimeUpdater.start();
            dateTimeUpdater.start();
        } else {
            // The updaters stay stopped here so they cannot overwrite the fixed day and date.
            day.setText(DateFormat.format(dayFormat, dateOverride));
            date.setText(DateFormat.format(dateFormat, dateOverride));
        }

        final Item badgedActionItem = this.template.getActionItem();
        // Remembered so onVisibilityChanged knows whether to restart the action updater.
        hasTimeAction = badgedActionItem instanceof TimeItem;
        // Stopped on every bind so an updater left from an earlier TimeItem cannot keep writing
        // into actionItemView.
        actionTimeUpdater.stop();
        if (hasTimeAction) {
            actionTimeUpdater.setTimeItem((TimeItem) badgedActionItem);
            actionTimeUpdater.start();
        } else if (badgedActionItem instanceof TextItem) {
            final TextItem actionTextItem = (TextItem) badgedActionItem;
            helper.setText(actionItemView, actionTextItem.lines().get(0), actionTextItem.getStyleSpans());
        }

        Action actionItemElement = (badgedActionItem == null) ? null
                : badgedActionItem.getPrimaryAction();
        if (actionItemElement != null) {
            helper.setUpTemplateAction(actionItemView, actionItemElement);
        }
        // The action view is hidden only when there is no action item at all.
        helper.setViewsVisible(badgedActionItem != null, actionItemView);

        final Integer weatherStatusResourceId = WeatherUtils.getWeatherIcon(this.template.getWeatherForecast());
        if (weatherStatusResourceId != null) {
            weatherStatusImage.setVisibility(View.VISIBLE);
            weatherStatusImage.setImageResource(weatherStatusResourceId);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift when
            // no icon matches.
            weatherStatusImage.setVisibility(View.INVISIBLE);
        }

        final TextItem tempTextItem = this.template.getTemperature();
        // The temperature item needs two lines: the current value first, then the max/min text,
        // for example "75°" and "80°/60°".
        final String temp = tempTextItem.lines().get(0);
        final String hiloTemp = tempTextItem.lines().get(1);
        helper.setText(currentTemp, temp, tempTextItem.getStyleSpans(), false);
        helper.setText(minMaxTemp, hiloTemp, tempTextItem.getStyleSpans(), false);
        updateContentDescription();

        ViewHelper.setUpDivider(divider, textColorProvider, R.integer.top_divider_alpha);

        helper.setUpTemplateAction(root);

        root.setVisibility(View.VISIBLE);
    }

    /**
     * Updates content description on {@link #date} text change or on any change upstream of {@link #date}.
     */
    private void updateContentDescription() {
        // The min/max temperature text is expected in the form "max/min".
        final String[] temps = minMaxTemp.getText().toString().split("/");
        if (temps.length > 1) {
            contentView.setContentDescription(String.format(root.getContext().getString(R.string.acc_weather),
                    day.getText().toString(), date.getText().toString(), location.getText().toString(),
                    currentTemp.getText().toString(), template.getWeatherStatus(), temps[0], temps[1]));
        }
    }

    @Override
    public View setAccPositionInfo(int index, int totalNumOfCardsToRead) {
        final String description = String.format(root.getContext().getString(R.string.acc_shoveler_card_index),
                viewDescription, index, totalNumOfCardsToRead);
        root.setContentDescription(description);
        return root;
    }

    @Override
    public String getViewDescription() {
        return viewDescription;
    }

    @Override
    public void onVisibilityChanged(final boolean isVisible) {
        // Updaters run only while the card is visible. With a date override only the action
        // updater is restarted.
        if (isVisible) {
            if (dateOverride == null) {
                dayTimeUpdater.start();
                dateTimeUpdater.start();
            }
            if (hasTimeAction) {
                actionTimeUpdater.start();
            }
        } else {
            dayTimeUpdater.stop();
            dateTimeUpdater.stop();
            actionTimeUpdater.stop();
        }
    }

    @Override
    protected void onViewRecycled() {
        // Clears the helper's per-bind state before the view is reused for another template.
        helper.reset();
    }
}
