/*
 * Builds a weather card that wraps a Template84 main view and can expand below it into an extended
 * hourly or daily forecast drawer. onBindView binds the main template and caches the hourly and
 * daily cell pages. It also installs a click listener that expands or collapses the drawer, and
 * re-adds a drawer recorded in the ForecastDrawerState singleton. While a drawer is attached, an
 * application-level lifecycle listener removes it when the activity pauses for any reason other
 * than a configuration change. When the main template has a time action, an OfflineUpdater gets
 * updateOfflineForecast as its callback; that method shifts the cached pages by the hours spent
 * offline and pads them with placeholder cells.
 */
package com.amazon.firecard.view;

import android.animation.Animator;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.action.SimpleAction;
import com.amazon.firecard.template.Cell;
import com.amazon.firecard.template.DrawerTemplate;
import com.amazon.firecard.template.ForecastCell;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Item;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.Template84;
import com.amazon.firecard.template.TimeItem;
import com.amazon.firecard.template.WeatherForecastType;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.AnimationUtils;
import com.amazon.firecard.view.utils.OfflineUpdater;
import com.amazon.firecard.view.utils.SimpleActivityLifecycleListener;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.widget.VisibilityChangeResponder;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A {@link ViewBuilder} implementation to build a card using {@link Template86}
 */
public class Template86ViewBuilder extends ViewBuilder implements VisibilityChangeResponder {
    private static final String TAG = FireLog.getTag(Template86ViewBuilder.class);
    private final View root;
    private final View divider;
    private final View mainTemplateView;
    private final ViewBuilder mainTemplateViewBuilder;
    /**
     * Replaced by a new instance on every setUpForecast call, and null until the drawer has been
     * expanded at least once.
     */
    private WeatherForecastViewBuilder forecastViewBuilder;
    /**
     * Taken from the template on each bind; updateOfflineForecast changes these lists in place,
     * dropping expired cells from the front and appending placeholders.
     */
    private List<Cell> hourlyPage;
    private List<Cell> dailyPage;
    private DrawerTemplate template;

    private ActivityLifecycleListener lifecycleListener;
    private OfflineUpdater offlineUpdater;
    /**
     * Offline hours already applied to the cached pages, so each update shifts them only by the
     * difference from this value.
     */
    private int offlineHours = 0;
    /**
     * Set once the device has been offline ten days or more; from then on addExtendedForecast
     * returns at once, and no code here sets it back to false.
     */
    private boolean disableForecast;

    /**
     * Actions reported to the ActionExecutor for toggle, expand and collapse clicks; any action
     * that failed to build stays null, and executeAction then skips it.
     */
    SimpleAction hourlyAction;
    SimpleAction dailyAction;
    SimpleAction expandAction;
    SimpleAction collapseAction;

    /**
     * Kept in a field so each OfflineUpdater created in onBindView gets the same callback into
     * this builder.
     */
    private final Runnable offlineUpdateAction = new Runnable() {
        @Override
        public void run() {
            updateOfflineForecast();
        }
    };

    Template86ViewBuilder(ViewGroup parent) {
        root = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.template_86, parent, false
        );
        divider = root.findViewById(R.id.top_divider);
        mainTemplateView = root.findViewById(R.id.main_template);
        // The main template is drawn directly into the inflated main_template view rather than
        // into a view of its own.
        mainTemplateViewBuilder = new Template84ViewBuilder((ViewGroup) mainTemplateView, false);
        // The four actions are built in sequence, so a ValidationException leaves the failing
        // action and every later one unassigned.
        try {
            hourlyAction = new SimpleAction.Builder("TOGGLE_FORECAST_HOURLY")
                    .withActionType("TOGGLE_FORECAST_HOURLY")
                    .build();
            dailyAction = new SimpleAction.Builder("TOGGLE_FORECAST_DAILY")
                    .withActionType("TOGGLE_FORECAST_DAILY")
                    .build();
            expandAction = new SimpleAction.Builder("EXPAND_FORECAST")
                    .withActionType("EXPAND_FORECAST")
                    .build();
            collapseAction = new SimpleAction.Builder("COLLAPSE_FORECAST")
                    .withActionType("COLLAPSE_FORECAST")
                    .build();
        } catch (ValidationException e) {
            RuntimeUtils.warnOrDie(TAG, e.toString());
        }
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public void onBindView(Template template, ImageLoader imageLoader,
                           TextColorProvider textColorProvider, TextColorProvider subTextColorProvider,
                           final ActionExecutor actionExecutor, DownloadDataProvider downloadDataProvider,
                           ActivityBadgeCountProvider badgeCountProvider, String sourceName,
                           boolean isNotification, String sourceSubName,
                           boolean accessibilityEnabled, ReportableSnapshot snapshot) {
        if (template == null) {
            RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
            return;
        }

        // Any template that is not a DrawerTemplate throws ClassCastException here.
        this.template = (DrawerTemplate) template;

        ViewHelper.setUpDivider(divider, textColorProvider, R.integer.top_divider_alpha);

        // Bind main template
        mainTemplateViewBuilder.onBindView(this.template.getMainTemplate(), imageLoader,
                textColorProvider, subTextColorProvider, actionExecutor, downloadDataProvider,
                badgeCountProvider, sourceName, isNotification, sourceSubName,
                accessibilityEnabled, snapshot);

        // Get hourly and daily pages
        hourlyPage = this.template.getPage(WeatherForecastType.HOURLY.getType());
        // The pages are looked up by the forecast type's string key.
        dailyPage = this.template.getPage(WeatherForecastType.DAILY.getType());

        // Check the view binder for the main template
        if (!(mainTemplateViewBuilder instanceof Template84ViewBuilder)) {
            RuntimeUtils.warnOrDie(TAG, "Wrong welcome card main template view builder, cannot bind view.");
            return;
        }

        // Set the main template's click callback to perform action
        // and toggle extended forecast view visibility
        mainTemplateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SimpleAction action = null;
                // The presence of the extended_forecast view decides the toggle: if it is absent,
                // the hourly drawer is added with animation. If it is present, the drawer
                // collapses and is removed only once the collapse animation ends.
                if (root.findViewById(R.id.extended_forecast) == null) {
                    addExtendedForecast(true, WeatherForecastType.HOURLY, actionExecutor);
                    action = expandAction;
                } else if (forecastViewBuilder != null) {
                    forecastViewBuilder.collapseForecast(new AnimationUtils.SimpleAnimatorListener(){
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            removeExtendedForecast();
                        }
                    });
                    action = collapseAction;
                }
                // The action stays null when the drawer view exists but no forecastViewBuilder
                // does, and then nothing is executed.
                executeAction(actionExecutor, view, action, Template86ViewBuilder.this.template, Template86ViewBuilder.this.template.getMainTemplate());
            }
        });

        // Check the state to see if it's supposed to be in an extended view
        if (ForecastDrawerState.getInstance().getState() != null
                && root.findViewById(R.id.extended_forecast) == null) {
            addExtendedForecast(false, ForecastDrawerState.getInstance().getState(), actionExecutor);
        }

        // Stops the updater from any earlier bind before a new one may replace it.
        if (offlineUpdater != null) offlineUpdater.stop();

        Template84ViewBuilder viewBuilder = (Template84ViewBuilder) mainTemplateViewBuilder;
        if (viewBuilder.hasTimeAction) {
            // The cast relies on a time action meaning that the main template's action item is a
            // TimeItem.
            TimeItem timeItem = (TimeItem) ((Template84) this.template.getMainTemplate()).getActionItem();
            offlineUpdater = new OfflineUpdater(getView(), offlineUpdateAction);
            offlineUpdater.setTimeItem(timeItem);
            offlineUpdater.start();
        }
    }

    @Override
    protected void setUpItem(int position, ImageItem item, DownloadDataProvider downloadDataProvider,
                             ActivityBadgeCountProvider badgeCountProvider, String sourceName,
                             String sourceSubName, ReportableSnapshot snapshot) {
        // Template can't include items
    }

    /**
     * Set up forecast data type and click callbacks
     *
     * @param forecastType data type
     */
    private void setUpForecast(WeatherForecastType forecastType, ActionExecutor actionExecutor) {
        // Chooses which cached page feeds the drawer; any type other than HOURLY or DAILY is
        // reported and no builder is created.
        List<Cell> pageSource;
        if (forecastType == WeatherForecastType.HOURLY) {
            pageSource = hourlyPage;
        } else if (forecastType == WeatherForecastType.DAILY) {
            pageSource = dailyPage;
        } else {
            RuntimeUtils.warnOrDie(TAG, "Unknown forecast type");
            return;
        }

        ActionClickListener actionClickListener = new ActionClickListener(actionExecutor);
        ForecastToggle forecastToggle = new ForecastToggle(actionExecutor);
        // A fresh builder and view are made on every call, inflated against template_86_root, and
        // the previous builder is dropped.
        forecastViewBuilder = new WeatherForecastViewBuilder((ViewGroup) root.findViewById(R.id.template_86_root),
                pageSource, forecastType, R.layout.forecast, actionClickListener, forecastToggle);

        forecastViewBuilder.onBindView(template);
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // Hiding the card removes the drawer and clears the shared drawer state, so the card shows
        // again in collapsed form.
        if(!isVisible) {
            removeExtendedForecast();
        }
        ((Template84ViewBuilder)mainTemplateViewBuilder).onVisibilityChanged(isVisible);
    }

    /**
     * Executes the given action on the given view, if both the action and the executor exist.
     *
     * @param actionExecutor the actionExecutor used to execute the action
     * @param view           the view that was clicked
     * @param action         the action to be executed
     * @param template       the full template
     * @param item           the item that is being acted on
     */
    private void executeAction(ActionExecutor actionExecutor, View view, Action action, Template template, Item item) {
        if (action != null && actionExecutor != null) {
            actionExecutor.execute(view, action, template, item);
        }
    }

    /**
     * Replace the card size with an extended weather forecast with the given {@link WeatherForecastType}
     *
     * @param animate      whether to animate the expansion
     * @param forecastType card forecast view type
     */
    private void addExtendedForecast(boolean animate, WeatherForecastType forecastType, ActionExecutor actionExecutor) {
        // A disabled forecast leaves the card unchanged and the shared drawer state untouched.
        if (disableForecast) return;
        LinearLayout layout = ((LinearLayout) root.findViewById(R.id.template_86_root));
        if (layout != null) {
            setUpForecast(forecastType, actionExecutor);
        }

        //If the forecast hasn't been setup yet there's nothing to do here
        if (forecastViewBuilder.getView() == null){
            return;
        }

        // Each expansion creates and registers a new listener and overwrites the field, and
        // removeExtendedForecast unregisters the one held in the field.
        registerActivityLifecylceCallbacks();

        if (animate) {
            // The drawer is measured with no size limit to get its natural height as the expansion
            // target. It is then kept gone and fully transparent until the animation starts, when
            // onAnimationStart makes it visible.
            forecastViewBuilder.getView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int expandedHeight = forecastViewBuilder.getView().getMeasuredHeight();
            forecastViewBuilder.getView().setVisibility(View.GONE);
            forecastViewBuilder.setForecastAlpha(0);
            layout.addView(forecastViewBuilder.getView());
            forecastViewBuilder.expandForecast(expandedHeight, new AnimationUtils.SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    if (forecastViewBuilder.getView().getVisibility() == View.GONE) {
                        forecastViewBuilder.getView().setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            layout.addView(forecastViewBuilder.getView());
        }

        // When the card sits directly in a RecyclerView, the adapter is told its data changed so
        // that the list lays the taller card out again.
        if (root.getParent() instanceof RecyclerView) {
            RecyclerView parent = (RecyclerView) root.getParent();
            if (parent.getAdapter() != null) {
                parent.getAdapter().notifyDataSetChanged();
            }
        }

        // Update the external object's view state
        ForecastDrawerState.getInstance().setState(forecastType);
        updateMainTemplateContentDescription();
    }

    /**
     * Update a card view to replace the extended weather forecast with a normal card.
     */
    void removeExtendedForecast() {
        LinearLayout layout = ((LinearLayout) root.findViewById(R.id.template_86_root));
        // The view is removed and the listener unregistered only when a drawer view exists, but
        // the shared state is cleared and the description refreshed in every case.
        if (layout != null && forecastViewBuilder != null && forecastViewBuilder.getView() != null) {
            layout.removeView(forecastViewBuilder.getView());
            unregisterActivityLifecylceCallbacks();
        }
        // Update the external object's state
        ForecastDrawerState.getInstance().setState(null);
        updateMainTemplateContentDescription();
    }

    /**
     * Update the contentDescription of the main template, mostly needed on state changes
     */
    void updateMainTemplateContentDescription(){
        // Only a Template84ViewBuilder can refresh its description; any other builder is left
        // alone.
        if (mainTemplateViewBuilder instanceof Template84ViewBuilder){
            ((Template84ViewBuilder)mainTemplateViewBuilder).updateContentDescription();
        }
    }

    /**
     * Manage activity events and perform different operations depending on different events
     */
    private static class ActivityLifecycleListener extends SimpleActivityLifecycleListener {
        // Weak reference so the listener does not keep the view builder alive
        private final WeakReference<Template86ViewBuilder> vbRef;
        /**
         * Application on which this listener registers and unregisters itself.
         */
        private final Application app;

        protected ActivityLifecycleListener(Template86ViewBuilder vb, Application app) {
            vbRef = new WeakReference<>(vb);
            this.app = app;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // If the view builder has been garbage-collected, the listener unregisters itself
            // instead of acting.
            Template86ViewBuilder vb = vbRef.get();
            if (vb != null) {
                // Keep the extended forecast across configuration changes
                if (activity.isChangingConfigurations()) {
                    return;
                }
                // A real pause, such as leaving the screen, collapses the drawer and clears the
                // shared state.
                vb.removeExtendedForecast();
            } else {
                unregisterListener();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // During a configuration change the open drawer's type is written to the shared state,
            // so the next bind restores the drawer in the same hourly or daily mode.
            Template86ViewBuilder vb = vbRef.get();
            if (vb != null) {
                if (activity.isChangingConfigurations()) {
                    View v = activity.findViewById(R.id.extended_forecast);
                    if (v != null) {
                        ForecastDrawerState.getInstance().setState(vb.forecastViewBuilder.getForecastType());
                    }
                }
            } else {
                unregisterListener();
            }
        }

        void registerListener() {
            app.registerActivityLifecycleCallbacks(this);
        }

        void unregisterListener() {
            app.unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * ClickListener for extended weather forecast toggles.
     */
    class ForecastToggle implements View.OnClickListener {
        private final ActionExecutor actionExecutor;

        protected ForecastToggle(ActionExecutor actionExecutor) {
            this.actionExecutor = actionExecutor;
        }

        /**
         * Switches the open drawer to the tapped page and reports the matching action; a tap on
         * any other view id updates nothing and executes nothing.
         */
        @Override
        public void onClick(View v) {
            SimpleAction action = null;
            if (v.getId() == R.id.hourly_toggle) {
                forecastViewBuilder.updateForecast(WeatherForecastType.HOURLY,hourlyPage, v.getContext().getApplicationContext());
                action = hourlyAction;
            } else if (v.getId() == R.id.daily_toggle) {
                forecastViewBuilder.updateForecast(WeatherForecastType.DAILY, dailyPage, v.getContext().getApplicationContext());
                action = dailyAction;
            }
            executeAction(actionExecutor, v, action, Template86ViewBuilder.this.template, Template86ViewBuilder.this.template.getMainTemplate());
        }
    }

    /**
     * Gets executed upon clicks of the main template
     */
    private class ActionClickListener implements View.OnClickListener {
        private final ActionExecutor actionExecutor;
        public ActionClickListener(ActionExecutor actionExecutor) {
            this.actionExecutor = actionExecutor;
        }

        @Override
        public void onClick(View view) {
            // Handed to each WeatherForecastViewBuilder; it runs the drawer template's primary
            // action and does nothing when the template, its main template or its primary action
            // is missing.
            if (template == null || template.getMainTemplate() == null || template.getPrimaryAction() == null) return;
            executeAction(actionExecutor, view, template.getPrimaryAction(), Template86ViewBuilder.this.template, Template86ViewBuilder.this.template.getMainTemplate());
        }
    }

    private void registerActivityLifecylceCallbacks() {
        // Registration happens only when the application context is an Application, because the
        // callbacks are registered on that object.
        if (root != null && root.getContext().getApplicationContext() instanceof Application) {
            lifecycleListener = new ActivityLifecycleListener(this, (Application) root.getContext().getApplicationContext());
            lifecycleListener.registerListener();
        }
    }

    private void unregisterActivityLifecylceCallbacks() {
        if (root != null &&
                lifecycleListener != null &&
                root.getContext().getApplicationContext() instanceof Application) {
            lifecycleListener.unregisterListener();
        }
    }

    /**
     * When card and forecast are displayed on the screen (in online mode), and the user goes offline,
     * we should adjust forecasts to show the latest forecast based on the offline hours.
     */
    public void updateOfflineForecast() {
        // The offline total comes from OfflineUpdater rather than from any state held in this
        // builder.
        int offlineHours = OfflineUpdater.getOfflineHours();

        try {
            // A total that has not grown needs no shift, so each offline hour is applied once: for
            // example, going from 3 to 5 hours drops 2 hourly cells.
            if (offlineHours <= this.offlineHours) {
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, String.format("Updated offline hours %d is smaller or equal to " +
                            "previously save offline hours %d.", offlineHours, this.offlineHours));
                }
                return;
            }

            // Offline for 10 days or more: disable and remove the extended forecast.
            if (offlineHours >= TimeUnit.DAYS.toHours(10L)) {
                disableForecast = true;
                removeExtendedForecast();
            }

            // Remove old hourly/daily cells, and add new cache (ForecastCell) as place holders.
            for (int i = 0; i < offlineHours - this.offlineHours; i++) {
                // Stops early once the page is empty, for example when the hours offline exceed
                // the cached cells, rather than removing from an empty list.
                if(hourlyPage.isEmpty()) break;
                hourlyPage.remove(0);
            }

            // Pads the hourly page with placeholder cells up to ten entries; a page that already
            // has ten or more is left as it is.
            for (int i = hourlyPage.size(); i < 10; i++) {
                hourlyPage.add(new ForecastCell());
            }

            // Integer division counts only whole days crossed: going from 23 to 25 hours gives
            // 25/24 - 23/24 = 1 - 0, so one daily cell is dropped.
            for (int i = 0; i < offlineHours / 24 - this.offlineHours / 24; i++) {
                if(dailyPage.isEmpty()) break;
                dailyPage.remove(0);
            }

            // Pads the daily page with placeholders up to ten entries, in the same way as the
            // hourly page.
            for (int i = dailyPage.size(); i < 10; i++) {
                dailyPage.add(new ForecastCell());
            }

            this.offlineHours = offlineHours;

            // Only an attached drawer is redrawn, using the page that matches its current type.
            if (forecastViewBuilder != null && root.findViewById(R.id.extended_forecast) != null) {
                WeatherForecastType type = forecastViewBuilder.getForecastType();
                forecastViewBuilder.updateForecast(
                        type,
                        type == WeatherForecastType.HOURLY ? hourlyPage : dailyPage,
                        root.getContext().getApplicationContext());
            }
        } catch (ValidationException e) {
            // The failure is only logged, with the new offline total; the cached pages and saved
            // hours keep whatever changes were made before the exception.
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Exception thrown when updating hourly/daily forecasts with offline hours: "
                        + offlineHours, e);
            }
        }
    }
}
