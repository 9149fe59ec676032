/*
 * One day's weather forecast: high and low temperatures and the date and day as strings, plus a
 * numeric icon code and an Image. Equality and hashing cover all six fields, so two forecasts that
 * differ only in image or icon code are unequal.
 */
package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class Forecast {
  private static final int classNameHashCode =
      Helper.hash("com.amazon.dee.web.coral.model.templates.Forecast");

  /**
   * Temperatures are strings, so any unit or formatting travels with the text and nothing here
   * compares them as numbers.
   */
  private String highTemperature;

  private String date;

  private String lowTemperature;

  /**
   * Boxed Integer, so it may be null; no meaning is given to its values in this class.
   */
  private Integer iconCode;

  private Image image;

  private String day;

  public String getHighTemperature() {
    return highTemperature;
  }

  public void setHighTemperature(String highTemperature) {
    this.highTemperature = highTemperature;
  }

  public String getDate() {
    return date;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getLowTemperature() {
    return lowTemperature;
  }

  public void setLowTemperature(String lowTemperature) {
    this.lowTemperature = lowTemperature;
  }

  public Integer getIconCode() {
    return iconCode;
  }

  public void setIconCode(Integer iconCode) {
    this.iconCode = iconCode;
  }

  public Image getImage() {
    return image;
  }

  public void setImage(Image image) {
    this.image = image;
  }

  public String getDay() {
    return day;
  }

  public void setDay(String day) {
    this.day = day;
  }

  @Override
  public int hashCode() {
    // Class hash plus all six fields; keep this list matched with equals.
    return Helper.hash(
        classNameHashCode, highTemperature, date, lowTemperature, iconCode, image, day);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof Forecast)) {
      return false;
    }
    Forecast objCasted = (Forecast) obj;
    // Compares the fields in the same order as hashCode and returns false at the first mismatch.
    if (!Helper.equals(highTemperature, objCasted.highTemperature)) {
      return false;
    }
    if (!Helper.equals(date, objCasted.date)) {
      return false;
    }
    if (!Helper.equals(lowTemperature, objCasted.lowTemperature)) {
      return false;
    }
    if (!Helper.equals(iconCode, objCasted.iconCode)) {
      return false;
    }
    if (!Helper.equals(image, objCasted.image)) {
      return false;
    }
    if (!Helper.equals(day, objCasted.day)) {
      return false;
    }
    return true;
  }
}
