/*
 * String constants naming the forecast tab toggle actions and the expand and collapse view
 * actions.
 */
package com.amazon.firecard.view.actions;

public class ViewActionTypes {
  public static final String TOGGLE_FORECAST_DAILY = "TOGGLE_FORECAST_DAILY";
  public static final String TOGGLE_FORECAST_HOURLY = "TOGGLE_FORECAST_HOURLY";
  public static final String EXPAND_FORECAST = "EXPAND_FORECAST";
  public static final String COLLAPSE_FORECAST = "COLLAPSE_FORECAST";
}
