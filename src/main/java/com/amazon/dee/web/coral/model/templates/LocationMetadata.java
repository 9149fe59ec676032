package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

/**
 * Opening hours and phone number of a place. Either may be null.
 */
public class LocationMetadata {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.LocationMetadata");

    /**
     * The setter stores this list without copying it, so changing it afterwards changes this
     * object's equality and hash.
     */
    private List<DailyHours> hoursOfOperation;

    private String phoneNumber;

    public List<DailyHours> getHoursOfOperation() {
        return hoursOfOperation;
    }

    public void setHoursOfOperation(List<DailyHours> hoursOfOperation) {
        this.hoursOfOperation = hoursOfOperation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Covers the same two fields that equals compares, so equal objects hash alike.
        return Helper.hash(classNameHashCode, hoursOfOperation, phoneNumber);
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Null and other types return false before any field is read.
        if (!(obj instanceof LocationMetadata)) return false;
        LocationMetadata other = (LocationMetadata)obj;
        return (Helper.equals(this.hoursOfOperation, other.hoursOfOperation) &&
            Helper.equals(this.phoneNumber, other.phoneNumber));
    }
}
