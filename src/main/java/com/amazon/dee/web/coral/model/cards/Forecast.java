/*
 * Mutable holder for one weather forecast, with nine nullable fields set and read through paired
 * accessors, plus a value-based hashCode and equals built from the same fields through Helper.
 * Temperatures are kept as strings, so no numeric check or unit conversion happens here, and
 * whatever text was set is what is returned. Each list setter keeps the caller's List reference,
 * so later changes to that list show up in this object and in its hash.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

public class Forecast {
    private List<String> areaAlertList;
    private String currentTemperature;
    private List<String> shortDescriptiveText;
    private ImageReference imageReference;
    private List<String> descriptiveText;
    private List<String> areaShortAlertList;
    private String lowTemperature;
    private List<String> weatherStatList;
    private String highTemperature;

    /**
     * Seeds hashCode with a per-class value, computed once from the qualified class name when the
     * class loads.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.Forecast");

    public List<String> getAreaAlertList()
    {
        return areaAlertList;
    }

    public void setAreaAlertList(List<String> areaAlertList)
    {
        this.areaAlertList = areaAlertList;
    }

    public String getCurrentTemperature()
    {
        return currentTemperature;
    }

    /**
     * Takes the temperature as text, so any unit or formatting stays exactly as the caller
     * supplied it.
     */
    public void setCurrentTemperature(String currentTemperature)
    {
        this.currentTemperature = currentTemperature;
    }

    public List<String> getShortDescriptiveText()
    {
        return shortDescriptiveText;
    }

    public void setShortDescriptiveText(List<String> shortDescriptiveText)
    {
        this.shortDescriptiveText = shortDescriptiveText;
    }

    public ImageReference getImageReference()
    {
        return imageReference;
    }

    public void setImageReference(ImageReference imageReference)
    {
        this.imageReference = imageReference;
    }

    public List<String> getDescriptiveText()
    {
        return descriptiveText;
    }

    public void setDescriptiveText(List<String> descriptiveText)
    {
        this.descriptiveText = descriptiveText;
    }

    public List<String> getAreaShortAlertList()
    {
        return areaShortAlertList;
    }

    public void setAreaShortAlertList(List<String> areaShortAlertList)
    {
        this.areaShortAlertList = areaShortAlertList;
    }

    public String getLowTemperature()
    {
        return lowTemperature;
    }

    public void setLowTemperature(String lowTemperature)
    {
        this.lowTemperature = lowTemperature;
    }

    public List<String> getWeatherStatList()
    {
        return weatherStatList;
    }

    public void setWeatherStatList(List<String> weatherStatList)
    {
        this.weatherStatList = weatherStatList;
    }

    public String getHighTemperature()
    {
        return highTemperature;
    }

    public void setHighTemperature(String highTemperature)
    {
        this.highTemperature = highTemperature;
    }

    /**
     * Folds the class seed and all nine fields, in declaration order, into one Helper.hash call.
     * The fields used here must stay the same as those compared in equals, or objects that are
     * equal could hash differently.
     */
    @Override
    public int hashCode() {
        return Helper.hash(
           classNameHashCode,
           areaAlertList,
           currentTemperature,
           shortDescriptiveText,
           imageReference,
           descriptiveText,
           areaShortAlertList,
           lowTemperature,
           weatherStatList,
           highTemperature);
    }

    /**
     * instanceof rejects null and non-Forecast objects before the cast, while subclasses of
     * Forecast pass it. The fields are then compared with && in declaration order, so the first
     * mismatch ends the check.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Forecast)) {
            return false;
        }

        Forecast other = (Forecast)o;
        return
             Helper.equals(this.areaAlertList, other.areaAlertList) &&
             Helper.equals(this.currentTemperature, other.currentTemperature) &&
             Helper.equals(this.shortDescriptiveText, other.shortDescriptiveText) &&
             Helper.equals(this.imageReference, other.imageReference) &&
             Helper.equals(this.descriptiveText, other.descriptiveText) &&
             Helper.equals(this.areaShortAlertList, other.areaShortAlertList) &&
             Helper.equals(this.lowTemperature, other.lowTemperature) &&
             Helper.equals(this.weatherStatList, other.weatherStatList) &&
             Helper.equals(this.highTemperature, other.highTemperature);
    }

}
