package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * A temperature shown as a value string together with an arrow image.
 */
public class Temperature {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.Temperature");

    /**
     * Kept as text. No unit or number format is applied here.
     */
    private String value;

    private Image arrow;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Image getArrow() {
        return arrow;
    }

    public void setArrow(Image arrow) {
        this.arrow = arrow;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Covers the same two fields as equals. Any field added here must also be compared in
        // equals.
        return Helper.hash(classNameHashCode, value, arrow);
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Null or other types return false before the cast.
        if (!(obj instanceof Temperature)) return false;
        Temperature other = (Temperature)obj;
        return (Helper.equals(this.value, other.value) &&
            Helper.equals(this.arrow, other.arrow));
    }
}
