/*
 * Holds one hour's weather entry: three string lists, a temperature string and an image reference,
 * with hashCode and equals over all five fields through Helper. It carries the same kinds of data
 * as Forecast but only a single temperature, with no high/low pair and no short-text or
 * short-alert lists.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class HourlyForecast {
    private List<String> weatherStatList;
    private List<String> descriptiveText;
    private List<String> areaAlertList;
    private String temperature;
    private ImageReference imageReference;

    /**
     * Per-class hash seed, computed once from the qualified class name when the class loads.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.HourlyForecast");

    public List<String> getWeatherStatList()
    {
        return weatherStatList;
    }

    /**
     * Stores the caller's list reference, not a copy, so later edits to that list change this
     * object's equality and hash.
     */
    public void setWeatherStatList(List<String> weatherStatList)
    {
        this.weatherStatList = weatherStatList;
    }

    public List<String> getDescriptiveText()
    {
        return descriptiveText;
    }

    public void setDescriptiveText(List<String> descriptiveText)
    {
        this.descriptiveText = descriptiveText;
    }

    public List<String> getAreaAlertList()
    {
        return areaAlertList;
    }

    public void setAreaAlertList(List<String> areaAlertList)
    {
        this.areaAlertList = areaAlertList;
    }

    public String getTemperature()
    {
        return temperature;
    }

    public void setTemperature(String temperature)
    {
        this.temperature = temperature;
    }

    public ImageReference getImageReference()
    {
        return imageReference;
    }

    public void setImageReference(ImageReference imageReference)
    {
        this.imageReference = imageReference;
    }

    /**
     * Puts the class seed first, then the five fields in declaration order. Keep this field set in
     * step with equals.
     */
    @Override
    public int hashCode() {
        return Helper.hash(
           classNameHashCode,
           weatherStatList,
           descriptiveText,
           areaAlertList,
           temperature,
           imageReference);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HourlyForecast)) {
            return false;
        }

        HourlyForecast other = (HourlyForecast)o;
        return
             Helper.equals(this.weatherStatList, other.weatherStatList) &&
             Helper.equals(this.descriptiveText, other.descriptiveText) &&
             Helper.equals(this.areaAlertList, other.areaAlertList) &&
             Helper.equals(this.temperature, other.temperature) &&
             Helper.equals(this.imageReference, other.imageReference);
    }

}
