package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * A main title and a subtitle. Either may be null.
 */
public class Title {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.Title");

    private String subTitle;

    private String mainTitle;

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Covers the same two fields that equals compares, so equal titles hash alike.
        return Helper.hash(classNameHashCode, subTitle, mainTitle);
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        // Null and other types return false before the cast.
        if (!(obj instanceof Title)) return false;
        Title other = (Title)obj;
        return (Helper.equals(this.subTitle, other.subTitle) &&
            Helper.equals(this.mainTitle, other.mainTitle));
    }
}
