/*
 * Holds a weather card's location, temperature, action item, forecast, status text, date and
 * greeting overrides, plus background settings. A caller fills a Template84.Builder with the
 * with-methods, create() copies the builder's fields into a new Template84, and validate() checks
 * a built template for the location, forecast and three temperature lines. copy() goes through the
 * public copy constructor, which clones the three item fields and shares the rest. equals and
 * hashCode cover the same eleven fields on top of the base Template's state.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * Builder template 84, weather status layout template.
 *
 * <p>Example usage:
 * <pre>
 * <code>
 * Template84 template = new Template84.Builder()
 *                .withTitle("Template84 Title")
 *                .withSubtitle("Template84 Subtitle")
 *                .withHintText(new HintTextItem("Need help?"))
 *                .withLocation(new TextItem(TextItem.ClickBehavior.CYCLE_KEYBOARD, "Seattle, WA"))
 *                .withTemperature(new TextItem(null, "74°", "62° /48°"))
 *                .withActionItem(new TimeItem("asia/tokyo", TimeFormat.HOUR_MINUTE_AMPM))
 *                .withWeatherForecast(WeatherForecast.CLOUDY)
 *                .build()
 * </code>
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template84 extends Template {

  public static final int TEMPLATE_ID = 84;

  private TextItem location;
  private TextItem temperature;
  private Item actionItem;
  private WeatherForecast weatherForecast;
  private String backgroundImagePath;
  private Integer backgroundOverlayAlpha;
  private ImageItem.ScaleType backgroundScaleType;
  private String weatherStatus;
  private Long dateOverride;
  private String greetingMessageOverride;
  private String greetingMessageDefault;

  /**
   * Location, temperature and action item are cloned through CopyUtils so edits to the copy's
   * items do not reach the source; the enum-typed, String, Integer and Long fields are assigned
   * directly and stay shared.
   */
  public Template84(Template84 template) {
    super(template);
    location = CopyUtils.copy(template.location);
    temperature = CopyUtils.copy(template.temperature);
    actionItem = CopyUtils.copy(template.actionItem);
    weatherForecast = template.weatherForecast;
    backgroundImagePath = template.backgroundImagePath;
    backgroundOverlayAlpha = template.backgroundOverlayAlpha;
    backgroundScaleType = template.backgroundScaleType;
    weatherStatus = template.weatherStatus;
    dateOverride = template.dateOverride;
    greetingMessageOverride = template.greetingMessageOverride;
    greetingMessageDefault = template.greetingMessageDefault;
  }

  /**
   * Builder values are taken by reference with no copy, so an item object passed to the builder is
   * the same object the template holds.
   */
  private Template84(Builder builder) {
    super(builder);
    location = builder.location;
    temperature = builder.temperature;
    actionItem = builder.actionItem;
    weatherForecast = builder.weatherForecast;
    backgroundImagePath = builder.backgroundImagePath;
    backgroundOverlayAlpha = builder.backgroundOverlayAlpha;
    backgroundScaleType = builder.backgroundScaleType;
    weatherStatus = builder.weatherStatus;
    dateOverride = builder.dateOverride;
    greetingMessageOverride = builder.greetingMessageOverride;
    greetingMessageDefault = builder.greetingMessageDefault;
  }

  private Template84() {
  }

  public TextItem getLocation() {
    return location;
  }

  public TextItem getTemperature() {
    return temperature;
  }

  public Item getActionItem() {
    return actionItem;
  }

  public WeatherForecast getWeatherForecast() {
    return weatherForecast;
  }

  public String getWeatherStatus() {
    return weatherStatus;
  }

  public Long getDateOverride() {
    return dateOverride;
  }

  public String getGreetingMessageOverride() {
    return greetingMessageOverride;
  }

  public String getGreetingMessageDefault() {
    return greetingMessageDefault;
  }

  @Override
  public Template84 copy() {
    return new Template84(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof Template84) || !super.equals(o)) {
      return false;
    }

    Template84 template84 = (Template84) o;

    // Location and temperature are dereferenced directly, so both must be non-null here; validate
    // requires them for built templates. The forecast is compared by identity rather than with
    // equals.
    return location.equals(template84.location) && temperature.equals(template84.temperature)
        && Objects.equals(actionItem, template84.actionItem)
        && weatherForecast == template84.weatherForecast
        && Objects.equals(backgroundImagePath, template84.backgroundImagePath)
        && Objects.equals(backgroundOverlayAlpha, template84.backgroundOverlayAlpha)
        && Objects.equals(backgroundScaleType, template84.backgroundScaleType)
        && Objects.equals(weatherStatus, template84.weatherStatus)
        && Objects.equals(dateOverride, template84.dateOverride)
        && Objects.equals(greetingMessageOverride, template84.greetingMessageOverride)
        && Objects.equals(greetingMessageDefault, template84.greetingMessageDefault);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();

    // Each step multiplies the running value by 31 before adding the next field's hash, so field
    // order matters; with a base hash of 1, the first step gives 31 + location.hashCode(). Like
    // equals, this needs non-null location, temperature and forecast, while Objects.hashCode maps
    // the other null fields to 0.
    result = 31 * result + location.hashCode();
    result = 31 * result + temperature.hashCode();
    result = 31 * result + Objects.hashCode(actionItem);
    result = 31 * result + weatherForecast.hashCode();
    result = 31 * result + Objects.hashCode(backgroundImagePath);
    result = 31 * result + Objects.hashCode(backgroundOverlayAlpha);
    result = 31 * result + Objects.hashCode(backgroundScaleType);
    result = 31 * result + Objects.hashCode(weatherStatus);
    result = 31 * result + Objects.hashCode(dateOverride);
    result = 31 * result + Objects.hashCode(greetingMessageOverride);
    result = 31 * result + Objects.hashCode(greetingMessageDefault);

    return result;
  }

  @Override
  public List<ImageItem> getImages() {
    // There is no image list here, so callers of getImages must handle null rather than an empty
    // list.
    return null;
  }

  @Override
  public int getItemCount() {
    // The count is a constant one, whatever the fields hold.
    return 1;
  }

  @Override
  public int getTemplateId() {
    return TEMPLATE_ID;
  }

  /**
   * For template84, it will never remove item.
   */
  @Override
  public boolean removeItem(Item item) {
    return false;
  }

  /**
   * Class to build a Template84 object.
   *
   * @see Template.Builder
   */
  public static final class Builder extends Template.Builder<Template84, Template84.Builder> {
    /**
     * Builders start with this scale type, and create() carries it into every template they build.
     */
    private static final ImageItem.ScaleType DEFAULT_BG_SCALE_TYPE =
        ImageItem.ScaleType.CENTER_CROP_IF_LARGE;

    private TextItem location;
    private TextItem temperature;
    private Item actionItem;
    private WeatherForecast weatherForecast;
    private String backgroundImagePath;
    private Integer backgroundOverlayAlpha;
    /**
     * No with-method changes this field, so built templates keep the default unless a subclass or
     * other code in this class sets it.
     */
    private ImageItem.ScaleType backgroundScaleType = DEFAULT_BG_SCALE_TYPE;
    private String weatherStatus;
    private Long dateOverride;
    private String greetingMessageOverride;
    private String greetingMessageDefault;

    public Template84.Builder withLocation(TextItem location) {
      this.location = location;
      return this;
    }

    public Template84.Builder withTemperature(TextItem temperature) {
      this.temperature = temperature;
      return this;
    }

    /**
     * The field is typed Item, but these two overloads only accept a TextItem or a TimeItem, which
     * is what copy and equals then see.
     */
    public Template84.Builder withActionItem(TextItem actionItem) {
      this.actionItem = actionItem;
      return this;
    }

    public Template84.Builder withActionItem(TimeItem actionItem) {
      this.actionItem = actionItem;
      return this;
    }

    public Template84.Builder withWeatherForecast(WeatherForecast weatherForecast) {
      this.weatherForecast = weatherForecast;
      return this;
    }

    public Template84.Builder withWeatherStatus(String weatherStatus) {
      this.weatherStatus = weatherStatus;
      return this;
    }

    public Template84.Builder withDateOverride(Long dateOverride) {
      this.dateOverride = dateOverride;
      return this;
    }

    public Template84.Builder withGreetingMessageOverride(String greetingMessageOverride) {
      this.greetingMessageOverride = greetingMessageOverride;
      return this;
    }

    public Template84.Builder withGreetingMessageDefault(String greetingMessageDefault) {
      this.greetingMessageDefault = greetingMessageDefault;
      return this;
    }

    @Override
    protected Template84 create() {
      return new Template84(this);
    }

    @Override
    protected void validate(Template84 template) throws ValidationException {
      // The temperature is checked for null before its lines are read, so a missing temperature is
      // reported by name instead of failing on the lines() call.
      ValidationUtils.checkNotNull(template.getLocation(), "Location");
      ValidationUtils.checkNotNull(template.getWeatherForecast(), "WeatherForecast");
      ValidationUtils.checkNotNull(template.getTemperature(), "Temperature");
      // Entries 0, 1 and 2 are read as current, max and min temperature, so the temperature item
      // needs at least three lines in that order, as in new TextItem(null, "74°", "62° /48°") from
      // the class example.
      ValidationUtils.checkNotNull(template.getTemperature().lines().get(0), "Current Temperature");
      ValidationUtils.checkNotNull(template.getTemperature().lines().get(1), "Max Temperature");
      ValidationUtils.checkNotNull(template.getTemperature().lines().get(2), "Min Temperature");
    }

    @Override
    protected Template84.Builder getBuilder() {
      return this;
    }
  }
}
