package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

/**
 * Data model for a weather template. Every field is an optional reference that stays null until it
 * is set. equals and hashCode cover every field plus the superclass state.
 */
public class WeatherTemplate extends Template {
    /**
     * Mixed into hashCode so that the class identity also contributes to the hash, not just the
     * field values.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.WeatherTemplate");

    private Title title;

    private Image currentWeatherIcon;

    private String currentWeather;

    private String description;

    /**
     * The setter stores the caller's list reference directly. Later changes to that list are seen
     * here and change hashCode.
     */
    private List<Forecast> weatherForecast;

    /** high temperature **/
    private Temperature highTemperature;

    /** low temperature **/
    private Temperature lowTemperature;

    /** current weather icon code**/
    private Integer currentWeatherIconCode;

    public Temperature getLowTemperature() {
        return lowTemperature;
    }

    public void setLowTemperature(Temperature value) {
        lowTemperature = value;
    }

    public Integer getCurrentWeatherIconCode() {
        return currentWeatherIconCode;
    }

    public void setCurrentWeatherIconCode(Integer value) {
        currentWeatherIconCode = value;
    }

    public WeatherTemplate() {

    }

    /** 
        Gets the title 
        @return Title title
     **/
    public Title getTitle() {
        return title;
    }

    /**
        Sets title for Title
        @params Title
     **/
    public void setTitle(Title value) {
        title = value;
    }

    /** 
        Gets the currentWeatherIcon 
        @return currentWeatherIcon
     **/
    public Image getCurrentWeatherIcon() {
        return currentWeatherIcon;
    }

    /**
        Sets currentWeatherIcon for Image
        @params Image
     **/
    public void setCurrentWeatherIcon(Image value) {
        currentWeatherIcon = value;
    }

    /** 
        weatherForecast: Gets the weatherForecast 
        @return weatherForecast
     **/
    public List<Forecast> getWeatherForecast() {
        return weatherForecast;
    }

    /**
        Sets weatherForecast for weatherForecast
        @params List<Forecast>
     **/
    public void setWeatherForecast(List<Forecast> value) {
        weatherForecast = value;
    }

    /**
        Gets the description
        @return String
     **/
    public String getDescription() {
        return description;
    }

    /**
        Sets description for String
        @params String
     **/
    public void setDescription(String value) {
        description = value;
    }

    /**
        Gets the highTemperature
        @return Temperature
     **/
    public Temperature getHighTemperature() {
        return highTemperature;
    }

    /**
        Sets highTemperature for Temperature
        @params Temperature
     **/
    public void setHighTemperature(Temperature value) {
        highTemperature = value;
    }

    /**
        Gets the currentWeather
        @return String
     **/
    public String getCurrentWeather() {
        return currentWeather;
    }

    /**
        Sets currentWeather for String
        @params String
     **/
    public void setCurrentWeather(String value) {
        currentWeather = value;
    }

    @Override
    public int hashCode() {
        // Any field added to this class must be added both here and in equals; otherwise two equal
        // objects could hash differently.
        return Helper.hash(super.hashCode(), classNameHashCode, lowTemperature, currentWeatherIconCode, title, currentWeatherIcon,
                weatherForecast, description, highTemperature, currentWeather);
    }

    @Override
    public boolean equals(Object object) {

        // instanceof is false for null, so equals(null) returns false. Subclass instances pass
        // this check, so they are compared field by field here as well.
        if (! (object instanceof WeatherTemplate)) {
            return false;
        }
        WeatherTemplate wt = (WeatherTemplate) object;
        return (super.equals(object) && Helper.equals(this.lowTemperature, wt.lowTemperature) && Helper.equals(this.currentWeatherIconCode, wt.currentWeatherIconCode) && Helper.equals(this.title, wt.title) && Helper.equals(this.currentWeatherIcon, wt.currentWeatherIcon) && Helper.equals(this.weatherForecast, wt.weatherForecast)
                && Helper.equals(this.description, wt.description) && Helper.equals(this.highTemperature, wt.highTemperature) && Helper.equals(this.currentWeather, wt.currentWeather));
    }
}
