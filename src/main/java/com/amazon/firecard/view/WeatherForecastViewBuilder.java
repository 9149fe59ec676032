/*
 * Builds and animates an expandable weather forecast panel. The constructor inflates the layout,
 * wires the hourly and daily tabs and the link to caller-supplied click listeners, marks the
 * selected tab, and gives the forecast list an adapter built from at most the first ten cells.
 * updateForecast later swaps the forecast type and adapter in place, and setForecastStates keeps
 * tab selection and spoken labels in step with it. expandForecast and collapseForecast each build
 * a fresh AnimatorSet from the small animator helpers below; the two sets are kept so that
 * isAnimating can refuse a new animation while either is running.
 */
package com.amazon.firecard.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.firecard.template.Cell;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.template.WeatherForecastType;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.text.TextColorProvider;
import com.amazon.firecard.view.utils.AnimationUtils;

import java.util.List;

public class WeatherForecastViewBuilder extends ViewBuilder {

  private static final String TAG = FireLog.getTag(WeatherForecastViewBuilder.class);
  private final View root;
  private final List<Cell> cells;
  private final ForecastScrollView forecastList;
  private final Context appContext;
  private final View dailyForecastTab;
  private final View hourlyForecastTab;
  /**
   * Not final: updateForecast replaces it, and getForecastType and setForecastStates read it back.
   */
  private WeatherForecastType forecastType;
  private final View tabView;
  /**
   * The last expand and collapse sets started, kept only so isAnimating can check whether either
   * is still running; both are null until the first expand or collapse.
   */
  private AnimatorSet expandSet;
  private AnimatorSet collapseSet;

  public WeatherForecastViewBuilder(
      ViewGroup parent,
      List<Cell> weatherViewModel,
      WeatherForecastType startingForecast,
      int layoutId,
      View.OnClickListener forecastLinkClickListener,
      View.OnClickListener forecastTabClickListener) {

    Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated with attachToRoot false, so parent only supplies layout params; the caller must add
    // getView() to the hierarchy itself.
    root = inflater.inflate(layoutId, parent, false);
    tabView = root.findViewById(R.id.toggle_layout);

    cells = weatherViewModel;
    forecastList = root.findViewById(R.id.forecast_list);
    appContext = context.getApplicationContext();
    this.forecastType = startingForecast;

    this.hourlyForecastTab = root.findViewById(R.id.hourly_toggle);
    this.dailyForecastTab = root.findViewById(R.id.daily_toggle);
    hourlyForecastTab.setOnClickListener(forecastTabClickListener);
    dailyForecastTab.setOnClickListener(forecastTabClickListener);
    final TextView link = root.findViewById(R.id.weather_link);
    link.setOnClickListener(forecastLinkClickListener);
    // The link's own visible text is formatted into the button_description string to build its
    // spoken label, so changing the link text changes the label too.
    String weatherLinkAccessibilityLabel = link.getText().toString();
    link.setContentDescription(
        String.format(root.getContext().getString(R.string.button_description),
        weatherLinkAccessibilityLabel));
    // Must run after both tabs are looked up, since it selects one of them and sets both labels.
    setForecastStates(context);

    //noinspection unchecked
    forecastList.initForecastSwitcher(ForecastAdapterFactory
        .getAdapter(startingForecast, getTrimmedPage(weatherViewModel), appContext));

  }


  @Override
  public View getView() {
    return root;
  }

  /**
   * Only reports a null template; nothing is bound here.
   */
  public void onBindView(Template template) {
    if (null == template) {
      RuntimeUtils.warnOrDie(TAG, "Null template, cannot build View");
    }
  }

  public void updateForecast(WeatherForecastType forecastType, List<Cell> forecastWeatherViewModel,
      Context context) {
    // Guarded so the format string is only built when verbose logging is on.
    if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
      FireLog.v(TAG,
          String.format("Updating forecast with type %s", forecastType.getType()));
    }
    // Stored before setForecastStates, which reads this field to choose the selected tab.
    this.forecastType = forecastType;
    setForecastStates(context);

    // Replaces the adapter with one built for the new type from the first ten cells; unlike the
    // constructor, this uses the passed context rather than the application context.
    forecastList.setAdapter(ForecastAdapterFactory
      .getAdapter(forecastType, getTrimmedPage(forecastWeatherViewModel), context));
  }

  public void setForecastAlpha(float alpha) {
    forecastList.setAlpha(alpha);
  }

  public WeatherForecastType getForecastType() {
      return forecastType;
  }

  /**
   * Expands the drawer and fades in the tabs, then fades and slides in the forecast row.
   */
  void expandForecast(int finalHeight, Animator.AnimatorListener animatorListener) {
    // A call made while either set is still running is dropped, not queued, so its listener is
    // never attached or notified.
    if (isAnimating()) {
      return;
    }

    Animator drawerAnimator = expandDrawer(finalHeight);
    // The listener is attached to the drawer animator only, so it follows the drawer's 400 ms
    // timeline rather than the whole set.
    drawerAnimator.addListener(animatorListener);

    Animator tabsAnimator = tabsFadeIn();

    Animator forecastAnimator = fadeInForecastRow();
    Animator forecastTranslate = translateDownForecastRow();

    AnimatorSet overlapFadeIn = new AnimatorSet();
    overlapFadeIn.playTogether(forecastAnimator, forecastTranslate);
    // Starts the row after the tabs: the tabs fade over 0 to 200 ms, and the row fades and slides
    // over 200 to 400 ms, so the expand ends together with the 400 ms drawer.
    overlapFadeIn.setStartDelay(tabsAnimator.getDuration());

    expandSet = new AnimatorSet();
    expandSet.playTogether(drawerAnimator, tabsAnimator, overlapFadeIn);
    expandSet.start();
  }

  /**
   * Collapses the drawer while fading out the forecast row, then fades out the tabs.
   */
  void collapseForecast(Animator.AnimatorListener animatorListener) {
    if (isAnimating()) {
      return;
    }

    Animator drawerAnimator = collapseDrawer();
    drawerAnimator.addListener(animatorListener);

    Animator forecastAlpha = fadeOutForecastRow();
    Animator forecastTranslation = translateUpForecastRow();

    Animator tabsAnimator = tabsFadeOut();
    // The tabs wait for the row: the row fades and slides up over 0 to 40 ms, then the tabs fade
    // over 40 to 80 ms, while the drawer shrinks over the full 400 ms.
    tabsAnimator.setStartDelay(forecastAlpha.getDuration());

    collapseSet = new AnimatorSet();
    collapseSet.playTogether(drawerAnimator, tabsAnimator, forecastAlpha, forecastTranslation);
    collapseSet.start();
  }

  private void setForecastStates(Context context) {
    // A type other than HOURLY or DAILY leaves both tabs' selection as it was; the labels below
    // are still refreshed from that current selection.
    if (forecastType == WeatherForecastType.HOURLY) {
      hourlyForecastTab.setSelected(true);
      dailyForecastTab.setSelected(false);
    } else if (forecastType == WeatherForecastType.DAILY) {
      hourlyForecastTab.setSelected(false);
      dailyForecastTab.setSelected(true);
    }

    int hourlyID = hourlyForecastTab.isSelected()
        ? R.string.weather_hourly_tab_selected : R.string.weather_hourly_tab_unselected;
    int dailyID = dailyForecastTab.isSelected()
        ? R.string.weather_daily_tab_selected : R.string.weather_daily_tab_unselected;
    hourlyForecastTab.setContentDescription(context.getResources().getString(hourlyID));
    dailyForecastTab.setContentDescription(context.getResources().getString(dailyID));
  }

  private boolean isAnimating() {
    return ((expandSet != null && expandSet.isRunning())
        || (collapseSet != null && collapseSet.isRunning()));
  }

  private Animator expandDrawer(int finalHeight) {
    int animationDuration = 400;
    return AnimationUtils.heightAnimator(0, finalHeight, animationDuration, root,
        new DecelerateInterpolator(1.7f));
  }

  private Animator collapseDrawer() {
    int animationDuration = 400;
    // Shrinks from the root's current height to 0, so no final height has to be passed in, unlike
    // expandDrawer.
    return AnimationUtils.heightAnimator(root.getHeight(), 0, animationDuration, root,
        new DecelerateInterpolator(1.7f));
  }

  private Animator tabsFadeIn() {
    int animationDuration = 200;
    return AnimationUtils.alphaAnimator(0, 1, animationDuration, tabView,
        new LinearInterpolator());
  }

  private Animator tabsFadeOut() {
    int animationDuration = 40;
    return AnimationUtils.alphaAnimator(1, 0, animationDuration, tabView, new LinearInterpolator());
  }

  private Animator translateDownForecastRow() {
    int animationDuration = 200;
    // Slides the row's top margin from -20 to 0, the same offset that translateUpForecastRow moves
    // it back to.
    return AnimationUtils.topMarginAnimator(-20, 0, animationDuration, forecastList,
        new DecelerateInterpolator(1.7f));
  }

  private Animator translateUpForecastRow() {
    int animationDuration = 40;
    // The cast requires the forecast list's parent to be a LinearLayout, or a ClassCastException
    // is thrown; the slide starts from the current margin, wherever the row is.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) forecastList.getLayoutParams();
    return AnimationUtils.topMarginAnimator(params.topMargin, -20, animationDuration, forecastList,
        new LinearInterpolator());
  }

  private Animator fadeInForecastRow() {
    int animationDuration = 200;
    return AnimationUtils.alphaAnimator(0, 1, animationDuration, forecastList,
        new LinearInterpolator());
  }

  private Animator fadeOutForecastRow() {
    int animationDuration = 40;
    return AnimationUtils.alphaAnimator(1, 0, animationDuration, forecastList,
        new LinearInterpolator());
  }

  /**
   * Left empty: this builder takes its data through the constructor and updateForecast.
   */
  @Override
  public void onBindView(Template template, ImageLoader imageLoader,
      TextColorProvider textColorProvider,
      TextColorProvider linkTextColorProvider, ActionExecutor actionExecutor,
      DownloadDataProvider downloadDataProvider, ActivityBadgeCountProvider badgeCountProvider,
      String descriptorText, boolean isDescriptorVisible, String descriptorContentDescription,
      boolean isDescriptorContentDescriptionVisible, ReportableSnapshot reportableSnapshot) {}

  @Override
  protected void setUpItem(int index, ImageItem item, DownloadDataProvider downloadDataProvider,
      ActivityBadgeCountProvider badgeCountProvider,
      String downloadNowText, String downloadingText,
      ReportableSnapshot reportableSnapshot) {}

  /**
   * Caps the list at ten cells. Example: 24 hourly cells give subList(0, 10), a view backed by the
   * input list rather than a copy; 7 cells trigger warnOrDie and, if that returns, all 7 are used
   * unchanged.
   */
  private List<Cell> getTrimmedPage(List<Cell> model) {
    final int limit = 10;
    final List<Cell> trimmedPage;
    if (model.size() < limit) {
      RuntimeUtils.warnOrDie(TAG,
          "Hourly or daily forecast page is shorter than the number of items we want to show. "
          + model);
      trimmedPage = model;
    } else {
      trimmedPage = model.subList(0, limit);
    }
    return trimmedPage;
  }
}
