/*
 * Holds one delivery estimate as plain fields: two display strings, a start and an end timestamp,
 * and a time-zone string, each read and written through a getter and setter with no checks.
 * hashCode and equals cover the same five fields, so two estimates built from the same values
 * compare equal and hash alike.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class DeliveryEstimate {
    /**
     * Computed once when the class loads, this class-name hash seeds hashCode so that this type
     * starts from its own value; equals never looks at it.
     */
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.DeliveryEstimate");
private String scheduleDisplayString;
private String deliveryTypeDisplayString;
/**
 * Both timestamps are primitive longs, so a timestamp that was never set reads 0 rather than null.
 */
private long endTimeStamp;
private long startTimeStamp;
private String deliveryEstimateTimeZone;

public String getScheduleDisplayString() {
        return scheduleDisplayString;
    }

public void setScheduleDisplayString(String scheduleDisplayString) {
        this.scheduleDisplayString = scheduleDisplayString;
    }

/**
 * This deprecated field still takes part in hashCode and equals, so setting it changes whether two
 * estimates are equal.
 */
@Deprecated
public String getDeliveryTypeDisplayString() {
        return deliveryTypeDisplayString;
    }

@Deprecated
public void setDeliveryTypeDisplayString(String deliveryTypeDisplayString) {
        this.deliveryTypeDisplayString = deliveryTypeDisplayString;
    }

public long getEndTimeStamp() {
        return endTimeStamp;
    }

public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

public long getStartTimeStamp() {
        return startTimeStamp;
    }

public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

public String getDeliveryEstimateTimeZone() {
        return deliveryEstimateTimeZone;
    }

public void setDeliveryEstimateTimeZone(String deliveryEstimateTimeZone) {
        this.deliveryEstimateTimeZone = deliveryEstimateTimeZone;
    }

@Override
  public int hashCode() {
    // Any field added to the class must be added both here and in equals, or equal estimates could
    // hash differently.
    return Helper.hash(classNameHashCode, scheduleDisplayString, deliveryTypeDisplayString, 
    endTimeStamp, startTimeStamp, deliveryEstimateTimeZone);
  }
  
@Override
public boolean equals(Object object) {
        // instanceof is false for null, so equals(null) returns false before the cast is reached.
        if (!(object instanceof DeliveryEstimate)) {
            return false;
        }
        DeliveryEstimate that = (DeliveryEstimate) object;
        return Helper.equals(this.scheduleDisplayString, that.scheduleDisplayString)
        && Helper.equals(this.deliveryTypeDisplayString, that.deliveryTypeDisplayString)
        && Helper.equals(this.endTimeStamp, that.endTimeStamp)
        && Helper.equals(this.startTimeStamp, that.startTimeStamp)
        && Helper.equals(this.deliveryEstimateTimeZone, that.deliveryEstimateTimeZone);
     }
}
