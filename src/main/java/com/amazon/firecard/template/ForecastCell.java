/*
 * Holds one forecast entry: a time string, a WeatherForecast value and a temperature TextItem.
 * Jackson builds it through the annotated three-argument constructor. The no-arg constructor fills
 * placeholder values, and only time can change later through setTime.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class ForecastCell implements Cell {
    /**
     * Time when forecast is estimated to occur.
     */
    private String time;

    /**
     * Weather forecast {@link WeatherForecast} pictographs. Examples include sunny, raining.
     */
    private final WeatherForecast weatherForecast;

    /**
     * The forecast temperature data at the time.
     */
    private final TextItem forecastTemperature;

    @JsonCreator
    public ForecastCell(@JsonProperty("time")String time,
                        @JsonProperty("weatherForecast")WeatherForecast weatherForecast,
                        @JsonProperty("forecastTemperature")TextItem forecastTemperature) {
        this.time = time;
        this.weatherForecast = weatherForecast;
        this.forecastTemperature = forecastTemperature;
    }

    /**
     * The defaults are a null time, WeatherForecast.UNKNOWN and a TextItem of "--" and "--".
     * TextItem.Builder.build can throw ValidationException, which is why this constructor declares
     * it.
     */
    @JsonCreator
    public ForecastCell() throws ValidationException {
        this(null, WeatherForecast.UNKNOWN,
                new TextItem.Builder("--","--").build());
    }

    public String getTime() {
        return time;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public WeatherForecast getWeatherForecast() {
        return weatherForecast;
    }

    public TextItem getForecastTemperature() {
        return forecastTemperature;
    }

    @Override
    public String toString() {
        // Needs forecastTemperature to be non-null with at least one line. Only the first two
        // lines are printed: time "9:00" with lines ["21", "C"] gives "9:00 <forecast> 21 C", and
        // a null time prints as "null".
        return time + ' '
                + weatherForecast + ' '
                + forecastTemperature.lines().get(0)
                + (forecastTemperature.lines().size() > 1 ? " " + forecastTemperature.lines().get(1) : "");
    }

    @Override
    public ForecastCell copy() {
        // The new cell shares the same TextItem reference; the temperature is not copied.
        return new ForecastCell(this.time, this.weatherForecast, this.forecastTemperature);
    }
}
