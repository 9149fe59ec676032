/*
 * Extends Template with travel distance and time, two images, destination info and a title, all
 * set and read through plain accessors with no checks. Its hashCode and equals chain to
 * Template's, so the inherited skillIcon, type and token take part first, followed by this class's
 * six fields.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class TrafficDetailsTemplate extends Template {
    /**
     * Class-name constant, combined after super.hashCode() as the next input to this class's hash.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.TrafficDetailsTemplate");

    private String travelDistance;

    private String travelTime;

    private Image backgroundImage;

    private Image currentTrafficConditionsImage;

    private TrafficDestinationInfo destinationInfo;

    /**
     * A field of this class only; Template's own fields are skillIcon, type and token.
     */
    private Title title;

    public String getTravelDistance() {
        return travelDistance;
    }

    public void setTravelDistance(String travelDistance) {
        this.travelDistance = travelDistance;
    }

    public String getTravelTime() {
        return travelTime;
    }

    public void setTravelTime(String travelTime) {
        this.travelTime = travelTime;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public Image getCurrentTrafficConditionsImage() {
        return currentTrafficConditionsImage;
    }

    public void setCurrentTrafficConditionsImage(Image currentTrafficConditionsImage) {
        this.currentTrafficConditionsImage = currentTrafficConditionsImage;
    }

    public TrafficDestinationInfo getDestinationInfo() {
        return destinationInfo;
    }

    public void setDestinationInfo(TrafficDestinationInfo destinationInfo) {
        this.destinationInfo = destinationInfo;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // super.hashCode() goes first so the three Template fields affect the result; without that
        // call, type, skillIcon and token would be left out of the hash.
        return Helper.hash(super.hashCode(), classNameHashCode, travelDistance, travelTime,
                backgroundImage, currentTrafficConditionsImage, destinationInfo, title);
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false before the cast on the next
        // line.
        if (!(obj instanceof TrafficDetailsTemplate)) return false;
        TrafficDetailsTemplate other = (TrafficDetailsTemplate)obj;
        // super.equals(obj) compares skillIcon, type and token first; only when those match are
        // the six local fields compared, in the order listed.
        return (super.equals(obj) && Helper.equals(this.travelDistance, other.travelDistance) &&
            Helper.equals(this.travelTime, other.travelTime) &&
            Helper.equals(this.backgroundImage, other.backgroundImage) &&
            Helper.equals(this.currentTrafficConditionsImage, other.currentTrafficConditionsImage) &&
            Helper.equals(this.destinationInfo, other.destinationInfo) &&
            Helper.equals(this.title, other.title));
    }
}
