/*
 * Pairs an average review score with the maximum of its scale, both as floats.
 */
package com.amazon.dee.web.coral.model.mobile;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class Rating {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.mobile.Rating");

  /**
   * Primitive float, so an unset value reads 0.0f rather than null; a Rating never set cannot be
   * told apart from one set to 0 and 0.
   */
  private float maximum;

  private float average;

  public float getMaximum() {
    return maximum;
  }

  public void setMaximum(float maximum) {
    this.maximum = maximum;
  }

  public float getAverage() {
    return average;
  }

  public void setAverage(float average) {
    this.average = average;
  }

  @Override
  public int hashCode() {
    // Mixes both floats with the class-name hash; equals compares the same two fields.
    return Helper.hash(classNameHashCode, maximum, average);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Rating)) {
      return false;
    }
    Rating objCasted = (Rating) obj;
    if (!Helper.equals(maximum, objCasted.maximum)) {
      return false;
    }
    if (!Helper.equals(average, objCasted.average)) {
      return false;
    }
    return true;
  }
}
