package com.amazon.firecard.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.firecard.template.Cell;
import com.amazon.firecard.template.ForecastCell;
import com.amazon.firecard.template.WeatherForecastType;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.utils.WeatherUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Responsible for generating adapters of specific types for the
 * WeatherForecast template.
 */
public class ForecastAdapterFactory {
    private static final String TAG = FireLog.getTag(ForecastAdapterFactory.class);

    /**
     * Creates a ForecastAdapter for the given type of forecast, containing
     * the data represented in the given page.
     * @param type The type of ForecastAdapter to create.
     * @param page The data used to populate the ForecastAdapter.
     * @return An appropriate subtype of ForecastAdapter.
     */
    public static ForecastAdapter<? extends SimpleViewHolder> getAdapter(WeatherForecastType type,
                                                                         List<Cell> page,
                                                                         Context context) {
        // The 12- or 24-hour choice is read from the device only here, so an adapter that already
        // exists keeps its clock style. Any type other than HOURLY or DAILY returns null, which
        // ForecastScrollView ignores.
        switch (type) {
            case HOURLY:
                if(DateFormat.is24HourFormat(context)){
                    return new Hourly24Adapter(context, page, R.layout.hourly_forecast_item);
                } else {
                    return new Hourly12Adapter(context, page, R.layout.hourly_forecast_item);
                }
            case DAILY: return new DailyAdapter(context, page, R.layout.daily_forecast_item);
            default: return null;
        }
    }

    /**
     * The ForecastAdapter base class. Not much value in isolation, per se, but it's a base class that specific
     * subtypes (like {@link DailyAdapter} or {@link Hourly24Adapter}) can inherit from.
     *
     * This base class provides an initializer that populates any empty timestamps in the incoming template (i.e.,
     * the weather forecast's ForecastCell time) if needed.
     */
    public static abstract class ForecastAdapter<VH extends SimpleViewHolder> {
        /**
         * All subclasses share one formatter and keep switching its pattern. Every use must apply
         * its own pattern first and never rely on the pattern an earlier call left behind.
         */
        final protected Context context;
        /**
         * A simple date format used to convert ISO 8601 formatted dates to
         * user readable strings.
         */
        final protected SimpleDateFormat DATE_FORMAT;
        protected final List<Cell> page;
        protected final int itemLayoutId;
        /** The amount of time between each cell on the weather forecast.  Used, in conjunction with {@link
         * #DATE_FORMAT} {@link SimpleDateFormat}, when the device is offline and we need to back into the time
         * expression. */
        private final TimeUnit timeIncrementUnit;

        public ForecastAdapter(final Context context, final List<Cell> page, final int layout,
                               final TimeUnit timeIncrementUnit) {
            this.page = page;
            this.itemLayoutId = layout;
            this.context = context;
            this.timeIncrementUnit = timeIncrementUnit;

            // The empty pattern is only a placeholder. The locale from the resources decides the
            // day and AM/PM names for everything formatted later. Times are parsed and formatted
            // in the default time zone.
            DATE_FORMAT = new SimpleDateFormat("", context.getResources().getConfiguration().locale);

            // This runs before the subclass constructors finish, so it may only use the fields
            // assigned above.
            populateOfflineTimeIfNeeded();
        }

        public int getItemCount(){
            return page.size();
        }

        /**
         * When offline, we're not provided the time/date of each forecast.  We 'back into' it by starting from the
         * current time and adding one time increment per position.
         */
        private void populateOfflineTimeIfNeeded() {
            // The page must hold at least one cell, or get throws IndexOutOfBoundsException, and
            // every cell must be a ForecastCell or the cast fails. Filling happens only when the
            // last cell has no time; gaps in earlier cells alone are left as they are.
            if (((ForecastCell) page.get(page.size()-1)).getTime() != null) {
                return; // can skip it.  only when the last time is missing do we generate the times
            }

            // This is the same layout as the online timestamps, without any fraction or zone.
            // Generated times therefore still work with the fixed substring offsets in getHour,
            // getPeriod and getDayOfWeek.
            DATE_FORMAT.applyPattern("yyyy-MM-dd'T'HH:mm:ss");

            // Each missing time is set from the immediately previous element, or from the current time at index 0.
            for (int i = 0; i < page.size(); i++) {
                final ForecastCell currentCell = (ForecastCell)page.get(i);
                if (currentCell.getTime() != null) {
                    continue;
                }

                // For an hourly page with no times, cell 0 gets now plus one hour, cell 1 gets
                // that plus one hour, and so on; daily pages step by one day. A cell that already
                // has a time anchors the cells after it.
                long previousTimeMillis = 0;
                if (i == 0) {
                    previousTimeMillis = System.currentTimeMillis();
                } else {
                    final ForecastCell previousCell = (ForecastCell)page.get(i - 1);
                    // The previous cell always has a time here, because it either had one already
                    // or was filled in the previous iteration. The first 19 characters are exactly
                    // "yyyy-MM-ddTHH:mm:ss", which drops any fractional seconds or zone suffix.
                    final String isoFormat = previousCell.getTime().substring(0, 19);
                    try {
                        previousTimeMillis = DATE_FORMAT.parse(isoFormat).getTime();
                    } catch (final ParseException e) {
                        RuntimeUtils.warnOrDie(TAG, String.format("Failed to parse hour from %s", isoFormat));
                    }
                }

                // toMillis(1) is 3,600,000 for HOURS and 86,400,000 for DAYS.
                final Date newDate = new Date(previousTimeMillis + timeIncrementUnit.toMillis(1));
                currentCell.setTime(DATE_FORMAT.format(newDate));
            }
        }

        /** Standard Android Adapter method.  Implement to return a subclass instance of {@link SimpleViewHolder}.
         * @return concrete instance of ViewHolder, which wraps a bindable Android View. */
        public abstract SimpleViewHolder onCreateViewHolder(final ViewGroup parent);

        /**
         * Prepare the internal model of data to be visible to the given position in the List.  (Standard Android
         * Adapter method.)
         * @param holder The ViewHolder {@link #onCreateViewHolder(ViewGroup)} provides.  Should be an instance of the
         *               appropriate subtype of abstract inner class {@link SimpleViewHolder}.
         * @param position Int representing the position in the list to be visible.  Populates from the inner
         *                 IForecastCell object.
         */
        public abstract void onBindViewHolder(final VH holder, final int position);
    }

    /**
     * Adapts a List of Cells to be displayed in the horizontal forecast view
     * as hourly items.
     */
    private static abstract class HourlyAdapter extends ForecastAdapter<HourlyViewHolder> {
        // The time format is either "h" or "H:00".
        private final String timeFormat;

        /**
         * Creates a Cell Adapter.
         * @param page The forecast's cells.
         */
        public HourlyAdapter(final Context context, final List<Cell> page, final int layout) {
            super(context, page, layout, TimeUnit.HOURS);
            // getTimeFormat runs while the object is still being constructed, so overrides must
            // return a constant and must not read subclass fields.
            timeFormat = getTimeFormat();
        }

        @Override
        public HourlyViewHolder onCreateViewHolder(final ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new HourlyViewHolder(inflater.inflate(itemLayoutId, parent, false));
        }

        @Override
        public void onBindViewHolder(final HourlyViewHolder holder, final int position) {
            final ForecastCell item = (ForecastCell)page.get(position);
            if (item == null) {
                RuntimeUtils.warnOrDie(TAG, "Could not get forecast cell");
                return;
            }
            if (item.getWeatherForecast() == null) {
                RuntimeUtils.warnOrDie(TAG, "Error fetching weather icon");
                return;
            }
            // Hourly items show only the first temperature line.
            holder.bindData(getHour(item.getTime()), getPeriod(item.getTime()),
                    WeatherUtils.getWeatherIcon(item.getWeatherForecast()),
                    item.getForecastTemperature().lines().get(0));

            // This must follow bindData above, because the 12-hour version reads the hour back
            // from the bound TextView.
            final String dateTime = getTimeValue(holder, item);
            final String weather = item.getWeatherForecast().getContentDescription();
            final String temperature = item.getForecastTemperature().lines().get(0);
            // The format takes, in order, the time, the weather, the temperature, the 1-based
            // position and the item count.
            setContentDescription(holder, getContentDescriptionFormat(), dateTime, weather, temperature,
                    position + 1, getItemCount());
        }

        protected String getHour(final String timeString) {
            String currentHour;
            try {
                // Characters 11-12 of the timestamp are the hour. Parsing them alone gives a Date
                // on the epoch day in the default zone, which is enough because only the hour is
                // formatted back. For example, "15" gives "3" with pattern "h" and "15:00" with
                // "H:00".
                DATE_FORMAT.applyPattern("HH"); // we only need hours - minute is dropped.
                final Date currentDate = DATE_FORMAT.parse(timeString.substring(11, 13));
                DATE_FORMAT.applyPattern(timeFormat);
                currentHour = DATE_FORMAT.format(currentDate);
            } catch (final ParseException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Failed to parse hour from %s", timeString));
                }
                // A timestamp that cannot be parsed shows "--" instead of throwing, so one bad
                // cell does not stop the row from binding.
                currentHour = "--";
            }
            return currentHour;
        }

        protected abstract String getTimeValue(final HourlyViewHolder holder, final ForecastCell item);

        protected void setContentDescription(final HourlyViewHolder holder, final String contentDescFormat,
                                             final String dateTime, final String weather, final String temperature,
                                             final int position, final int itemCount) {
            final String contentDescription;

            // if offline we get "--" as the temperature, and should use the offline message.
            if (temperature.equals("--")) {
                // The offline message takes only the time; weather, position and count are left
                // out.
                contentDescription = String.format(context.getString(R.string.weather_forecast_offline), dateTime);
            } else {
                contentDescription = String.format(contentDescFormat, dateTime, weather, temperature, position,
                        itemCount);
            }

            holder.itemView.setContentDescription(contentDescription);
        }

        /**
         * The localized format for the content description.
         * @return String  The format pattern for the content description.
         */
        protected abstract String getContentDescriptionFormat();

        /**
         * A string describing whether the hour is AM or PM.
         * @param timestamp The timestamp to determine whether the
         *                  hour is AM or PM.
         * @return          AM or PM when in a 12 hour context, an empty
         *                  string when in a 24-hour context
         */
        protected abstract String getPeriod(final String timestamp);

        /**
         * The localized format for the time displayed alongside each forecast cell.  Example, "H:00" or "h".
         * @return String the Date format's pattern.
         */
        protected abstract String getTimeFormat();
    }

    /*
     * Concrete subclass of HourlyAdapter.  Use when the Android device's preferences are for 12-hour clock.
     */
    static final class Hourly12Adapter extends HourlyAdapter {
        public Hourly12Adapter(final Context context, final List<Cell> page, final int layout) {
            super(context, page, layout);
        }

        @Override
        protected String getPeriod(final String timestamp) {
            String period;
            try {
                // This uses the same hour-only parse as getHour. Pattern "aa" then gives the
                // locale's AM/PM marker, for example "PM" for "15".
                DATE_FORMAT.applyPattern("HH");
                final Date currentDate = DATE_FORMAT.parse(timestamp.substring(11, 13));
                DATE_FORMAT.applyPattern("aa");
                period = DATE_FORMAT.format(currentDate);
            } catch (final ParseException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, String.format("Failed to parse period from %s", timestamp));
                }
                // An empty period means nothing extra appears next to the hour.
                period = "";
            }
            return period;
        }

        @Override
        protected String getTimeValue(final HourlyViewHolder holder, final ForecastCell item) {
            // This reads the hour text that is already bound, so it depends on bindData having run
            // first. For example, "3" plus "PM" gives "3PM".
            return holder.hourOfDay.getText().toString() + getPeriod(item.getTime());
        }

        @Override
        protected String getContentDescriptionFormat() {
            return context.getString(R.string.weather_hourly_forecast_description);
        }

        @Override
        protected String getTimeFormat() {
            // "h" gives 1-12 without padding; the 24-hour "H:00" gives 0-23 with the minutes fixed
            // at zero.
            return "h";
        }
    }

    /*
     * Concrete subclass of HourlyAdapter.  Use when the Android device's preferences are for 24-hour clock.
     */
    static final class Hourly24Adapter extends HourlyAdapter {
        public Hourly24Adapter(final Context context, final List<Cell> page, final int layout) {
            super(context, page, layout);
        }

        @Override
        protected String getTimeValue(final HourlyViewHolder holder, final ForecastCell item) {
            return holder.hourOfDay.getText().toString();
        }

        @Override
        protected String getContentDescriptionFormat() {
            return context.getString(R.string.weather_hourly_forecast_description);
        }

        @Override
        protected String getPeriod(final String timestamp) {
            // In 24-hour mode nothing is shown next to the hour.
            return "";
        }

        @Override
        protected String getTimeFormat() {
            return "H:00";
        }
    }

    /**
     * Adapts a List of Cells to be displayed in the horizontal forecast view
     * as daily items.
     */
    static final class DailyAdapter extends ForecastAdapter<DailyViewHolder> {
        /**
         * Creates a Cell Adapter.
         * @param page The forecast's cells.
         */
        public DailyAdapter(final Context context, final List<Cell> page, final int layout) {
            // When times are generated offline, each cell is one day after the one before it.
            super(context, page, layout, TimeUnit.DAYS);
        }
        @Override
        public DailyViewHolder onCreateViewHolder(final ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new DailyViewHolder(inflater.inflate(itemLayoutId, parent, false));
        }
        @Override
        public void onBindViewHolder(final DailyViewHolder holder, final int position) {
            final ForecastCell item = (ForecastCell)page.get(position);
            if (item == null) {
                RuntimeUtils.warnOrDie(TAG, "Could not get forecast cell");
                return;
            }
            if (item.getWeatherForecast() == null) {
                RuntimeUtils.warnOrDie(TAG, "Error fetching weather icon");
                return;
            }

            // range-check the min temperature reading; if offline we get "--", and should use that in the message.
            if (item.getForecastTemperature().lines().size() > 1) {
                final String maxTempStr = item.getForecastTemperature().lines().get(0);
                final String minTempStr = item.getForecastTemperature().lines().get(1);

                // "EEE" gives the short day name for display; "EEEE" below gives the full name for
                // the content description.
                holder.bindData(getDayOfWeek(item.getTime(), "EEE"),
                                WeatherUtils.getWeatherIcon(item.getWeatherForecast()), maxTempStr, minTempStr);

                String contentDescription;

                // If either temperature is "--", the cell is treated as offline, and the message
                // names only the day.
                if (maxTempStr.equals("--") || minTempStr.equals("--")) {
                    contentDescription = String.format(context.getString(R.string.weather_forecast_offline),
                                                       getDayOfWeek(item.getTime(), "EEEE"));
                } else {
                    contentDescription = String.format(context.getString(R.string.weather_daily_forecast_description),
                                                      getDayOfWeek(item.getTime(), "EEEE"),
                                                      item.getWeatherForecast().getContentDescription(),
                                                      maxTempStr, minTempStr,
                                                      position + 1, getItemCount());
                }

                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "contentDescription : " + contentDescription);
                }
                holder.itemView.setContentDescription(contentDescription);

            } else {
                // Nothing is bound in this case, so the newly inflated item keeps its layout
                // defaults.
                RuntimeUtils.warnOrDie(TAG, "Minimum temperature not present");
            }
        }
        /**
         * A week day format for the daily forecast, either short or full day name.
         */
        private String getDayOfWeek(final String timeString, final String format) {
            String currentDay = "";
            // Characters 0-9 are the "yyyy-MM-dd" date. Parsing and formatting both use the
            // default zone, so the day shown is the timestamp's own date.
            final String dateStr = timeString.substring(0, 10);
            DATE_FORMAT.applyPattern("yyyy-MM-dd");
            try {
                final Date date = DATE_FORMAT.parse(dateStr);
                DATE_FORMAT.applyPattern(format);
                currentDay = DATE_FORMAT.format(date);
                if (FireLog.isLoggable(TAG, Log.DEBUG)) {
                    FireLog.d(TAG, "Daily forecast date: " + dateStr + ", day of week: " + currentDay);
                }
            } catch (final ParseException e) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Date parsing failed.", e);
                }
                RuntimeUtils.warnOrDie(TAG, "Failed to parse the date.");
            }
            // The result is empty if parsing failed and warnOrDie returned.
            return currentDay;
        }
    }

    abstract static class SimpleViewHolder {
        protected final View itemView;

        SimpleViewHolder(final View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Encapsulates the view refs used for the hourly forecast.
     */
    static class HourlyViewHolder extends SimpleViewHolder {
        private final TextView hourOfDay;
        private final TextView periodOfDay;
        private final ImageView weatherIcon;

        private final TextView currentTemperature;

        protected HourlyViewHolder(final View view) {
            super(view);
            hourOfDay = (TextView)view.findViewById(R.id.hour_of_day);
            periodOfDay = (TextView)view.findViewById(R.id.period_of_day);
            weatherIcon = (ImageView) view.findViewById(R.id.hourly_weather_icon);
            currentTemperature = (TextView) view.findViewById(R.id.current_temperature);
        }

        protected void bindData(final String hour, final String period, final Integer weatherIconResource,
                                final String currentTemp) {
            hourOfDay.setText(hour);
            periodOfDay.setText(period);
            // A null icon leaves the layout's own image in place.
            if (weatherIconResource != null) {
                weatherIcon.setImageResource(weatherIconResource);
            }
            currentTemperature.setText(currentTemp);
        }
    }

    /**
     * Encapsulates the view refs used for the daily forecast.
     */
    static class DailyViewHolder extends SimpleViewHolder{
        private TextView dayOfWeek;
        private ImageView weatherIcon;
        private TextView maxTemperature;
        private TextView minTemperature;

        protected DailyViewHolder(final View view) {
            super(view);
            dayOfWeek = (TextView) view.findViewById(R.id.day_of_week);
            weatherIcon = (ImageView) view.findViewById(R.id.daily_weather_icon);
            maxTemperature = (TextView) view.findViewById(R.id.max_temperature);
            minTemperature = (TextView) view.findViewById(R.id.min_temperature);
        }

        protected void bindData(final String day, final Integer weatherIconResource, final String maxTemp,
                                final String minTemp) {
            dayOfWeek.setText(day);
            if(weatherIconResource != null) {
                weatherIcon.setImageResource(weatherIconResource);
            }
            maxTemperature.setText(maxTemp);
            minTemperature.setText(minTemp);
        }
    }
}
