/*
 * Holds one weather card as a mutable bean: a current Forecast, daily and hourly forecast lists
 * with start and end index fields, titles and a report type. Each field has a plain getter and a
 * setter that stores the given value or list reference as is, with no checks. hashCode and equals
 * first apply the inherited Card state and then all eleven fields of this class, so two cards
 * match only when both parts agree.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

/**
 * Model representing the weather card.
 */
public class WeatherCard
  extends Card
{
  /**
   * Constant hash of the fully qualified class name, computed once when the class loads and mixed
   * into every hashCode as a per-class term.
   */
  private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.WeatherCard");
  /**
   * Boxed Integer, so it stays null until set; nothing here checks it against the size of
   * hourlyForecastList or against hourlyForecastStartIndex.
   */
  private Integer hourlyForecastEndIndex;
  private String reportType;
  /**
   * Like the hourly indexes, this may be null and is never compared with forecastList or
   * forecastEndIndex in this class.
   */
  private Integer forecastStartIndex;
  private Integer forecastEndIndex;
  /**
   * Separate from forecastList; a card may carry a current reading, a list, both or neither.
   */
  private Forecast current;
  private Integer hourlyForecastStartIndex;
  private String shortTitle;
  private String title;
  private List<HourlyForecast> hourlyForecastList;
  private String subtitle;
  private List<Forecast> forecastList;

  public WeatherCard() {}

  public Integer getHourlyForecastEndIndex()
  {
    return this.hourlyForecastEndIndex;
  }

  public void setHourlyForecastEndIndex(Integer hourlyForecastEndIndex)
  {
    this.hourlyForecastEndIndex = hourlyForecastEndIndex;
  }

  public String getReportType()
  {
    return this.reportType;
  }

  public void setReportType(String reportType)
  {
    this.reportType = reportType;
  }

  public Integer getForecastStartIndex()
  {
    return this.forecastStartIndex;
  }

  public void setForecastStartIndex(Integer forecastStartIndex)
  {
    this.forecastStartIndex = forecastStartIndex;
  }

  public Integer getForecastEndIndex()
  {
    return this.forecastEndIndex;
  }

  public void setForecastEndIndex(Integer forecastEndIndex)
  {
    this.forecastEndIndex = forecastEndIndex;
  }

  public Forecast getCurrent()
  {
    return this.current;
  }

  public void setCurrent(Forecast current)
  {
    this.current = current;
  }

  public Integer getHourlyForecastStartIndex()
  {
    return this.hourlyForecastStartIndex;
  }

  public void setHourlyForecastStartIndex(Integer hourlyForecastStartIndex)
  {
    this.hourlyForecastStartIndex = hourlyForecastStartIndex;
  }

  public String getShortTitle()
  {
    return this.shortTitle;
  }

  public void setShortTitle(String shortTitle)
  {
    this.shortTitle = shortTitle;
  }

  public String getTitle()
  {
    return this.title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public List<HourlyForecast> getHourlyForecastList()
  {
    return this.hourlyForecastList;
  }

  public void setHourlyForecastList(List<HourlyForecast> hourlyForecastList)
  {
    this.hourlyForecastList = hourlyForecastList;
  }

  public String getSubtitle()
  {
    return this.subtitle;
  }

  public void setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
  }

  public List<Forecast> getForecastList()
  {
    return this.forecastList;
  }

  public void setForecastList(List<Forecast> forecastList)
  {
    this.forecastList = forecastList;
  }

  /**
   * The inherited hash comes first, then the class-name hash, then each field. A field added to
   * the class must go both here and in equals, or equal cards could hash differently.
   */
  public int hashCode()
  {
    return Helper.hash(
      new Object[] {
      Integer.valueOf(super.hashCode()),
      Integer.valueOf(classNameHashCode),
      this.hourlyForecastEndIndex,
      this.reportType,
      this.forecastStartIndex,
      this.forecastEndIndex,
      this.current,
      this.hourlyForecastStartIndex,
      this.shortTitle,
      this.title,
      this.hourlyForecastList,
      this.subtitle,
      this.forecastList });
  }

  public boolean equals(Object o)
  {
    // instanceof is false for null, so equals(null) returns false before the cast.
    if (!(o instanceof WeatherCard))
      return false;
    WeatherCard rhs = (WeatherCard)o;
    // super.equals runs first and short-circuits the chain, so the fields are compared only when
    // the inherited state already matches.
    return
      (super.equals(o)) &&
      (Helper.equals(this.hourlyForecastEndIndex, rhs.hourlyForecastEndIndex)) &&
      (Helper.equals(this.reportType, rhs.reportType)) &&
      (Helper.equals(this.forecastStartIndex, rhs.forecastStartIndex)) &&
      (Helper.equals(this.forecastEndIndex, rhs.forecastEndIndex)) &&
      (Helper.equals(this.current, rhs.current)) &&
      (Helper.equals(this.hourlyForecastStartIndex, rhs.hourlyForecastStartIndex)) &&
      (Helper.equals(this.shortTitle, rhs.shortTitle)) &&
      (Helper.equals(this.title, rhs.title)) &&
      (Helper.equals(this.hourlyForecastList, rhs.hourlyForecastList)) &&
      (Helper.equals(this.subtitle, rhs.subtitle)) &&
      (Helper.equals(this.forecastList, rhs.forecastList));
  }
}
