package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * A pair of left and right text fields. Either may be null.
 */
public class Texts {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.Texts");

    private String leftTextField;

    private String rightTextField;

    public String getLeftTextField() {
        return leftTextField;
    }

    public void setLeftTextField(String leftTextField) {
        this.leftTextField = leftTextField;
    }

    public String getRightTextField() {
        return rightTextField;
    }

    public void setRightTextField(String rightTextField) {
        this.rightTextField = rightTextField;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Covers both fields that equals compares. A field added here must also be compared in
        // equals.
        return Helper.hash(classNameHashCode, leftTextField, rightTextField);
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Null and non-Texts objects return false before the cast.
        if (!(obj instanceof Texts)) return false;
        Texts other = (Texts)obj;
        // Fields are compared by position, so swapping the left and right strings makes two
        // objects unequal.
        return (Helper.equals(this.leftTextField, other.leftTextField) &&
            Helper.equals(this.rightTextField, other.rightTextField));
    }
}
