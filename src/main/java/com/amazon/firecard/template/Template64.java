package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * Template for displaying weather: a location, a temperature, an optional action item
 * (text or clock) and a weather forecast.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class Template64 extends Template
    implements BackgroundOverlayModifier {
    /**
     * Required; validate rejects null, and equals and hashCode call it without a null check.
     */
    private TextItem location;
    private TextItem temperature;
    // In theory, this can be either a TextItem (SingleItem) object, or a TimeItem object, so use the base class type
    private Item actionItem;
    private WeatherForecast weatherForecast;
    private String backgroundImagePath;
    /**
     * Null when the single-argument withBackgroundImagePath was used.
     */
    private Integer backgroundOverlayAlpha;
    private ImageItem.ScaleType backgroundScaleType;
    private String weatherStatus;
    /**
     * Null means the default date is shown.
     */
    private Long dateOverride;

    private Template64() {
        // for Jackson
    }

    private Template64(final Builder builder) {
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
    }

    // Copy constructor
    public Template64(final Template64 template) {
        // Location, temperature and actionItem are copied through CopyUtils. The remaining fields
        // are assigned by reference. Because equals compares weatherForecast with ==, a copy must
        // keep the same reference to stay equal to its source.
        super(template);
        this.location = CopyUtils.copy(template.location);
        this.temperature = CopyUtils.copy(template.temperature);
        this.actionItem = CopyUtils.copy(template.actionItem);
        this.weatherForecast = template.weatherForecast;
        this.backgroundImagePath = template.backgroundImagePath;
        this.backgroundOverlayAlpha = template.backgroundOverlayAlpha;
        this.backgroundScaleType = template.backgroundScaleType;
        this.weatherStatus = template.weatherStatus;
        this.dateOverride = template.dateOverride;
    }

    /**
     * Gets the location.
     *
     * @return location
     */
    public TextItem getLocation() {
        return location;
    }

    /**
     * Gets the temperature.
     *
     * @return temperature
     */
    public TextItem getTemperature() {
        return temperature;
    }

    /**
     * Gets the action item.
     *
     * @return actionItem a TextItem or TimeItem object
     */
    public Item getActionItem() {
        return actionItem;
    }

    /**
     * Gets the {@link WeatherForecast}.
     *
     * @return weatherForecast
     */
    public WeatherForecast getWeatherForecast() {
        return weatherForecast;
    }

    /**
     * Gets the weather status to override the default.
     *
     * @return weatherStatus
     */
    public String getWeatherStatus() {
        return weatherStatus;
    }

    /**
     * Gets the date override to be displayed.
     *
     * @return dateOverride
     */
    public Long getDateOverride() {
        return dateOverride;
    }

    @Override
    public Template64 copy() {
        return new Template64(this);
    }

    @Override
    public int getTemplateId() {
        return 64;
    }

    @Override
    public int getItemCount() {
        // Always 1, whichever optional fields are set.
        return 1;
    }

    @Override
    public List<ImageItem> getImages() {
        // This template has no image list, so callers must handle null.
        return null;
    }

    @Override
    public boolean removeItem(final Item item) {
        // Nothing in this template is removable, so this always returns false.
        return false;
    }

    @Override
    public String getBackgroundImagePath() {
        // With no override path set, the superclass background is used.
        return (backgroundImagePath == null) ? super.getBackgroundImagePath() : backgroundImagePath;
    }

    @Override
    public ImageItem.ScaleType getBackgroundScaleType() {
        // The Builder never stores null here, so null can only appear on instances created through
        // the no-argument constructor.
        return backgroundScaleType;
    }

    @Override
    public Integer getBackgroundOverlayAlpha() {
        return backgroundOverlayAlpha;
    }

    @Override
    public Integer getFallbackBackgroundOverlayAlpha() {
        return null;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof Template64) || !super.equals(o)) {
            return false;
        }

        final Template64 that = (Template64) o;

        // Location and temperature are dereferenced without a null check, so both must be
        // non-null, as validate requires. WeatherForecast is compared by identity, not with
        // equals.
        return (location.equals(that.location))
                && (temperature.equals(that.temperature))
                && ((actionItem != null) ? actionItem.equals(that.actionItem) : (that.actionItem == null))
                && (weatherForecast == that.weatherForecast)
                && (Objects.equals(backgroundImagePath, that.backgroundImagePath))
                && ((backgroundOverlayAlpha != null) ? backgroundOverlayAlpha.equals(that.backgroundOverlayAlpha)
                : (that.backgroundOverlayAlpha == null))
                && (Objects.equals(backgroundScaleType, that.backgroundScaleType))
                && ((weatherStatus != null) ? weatherStatus.equals(that.weatherStatus) : (that.weatherStatus == null))
                && ((dateOverride != null) ? dateOverride.equals(that.dateOverride) : (that.dateOverride == null));
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + location.hashCode();
        result = 31 * result + temperature.hashCode();
        result = 31 * result + Objects.hashCode(actionItem);
        // Like equals, this requires a non-null weatherForecast.
        result = 31 * result + weatherForecast.hashCode();
        result = 31 * result + Objects.hashCode(backgroundImagePath);
        result = 31 * result + Objects.hashCode(backgroundOverlayAlpha);
        result = 31 * result + Objects.hashCode(backgroundScaleType);
        result = 31 * result + Objects.hashCode(weatherStatus);
        result = 31 * result + Objects.hashCode(dateOverride);
        return result;
    }

    public static final class Builder extends Template.Builder<Template64, Builder> {
        /**
         * Used both as the starting value and whenever null is passed to withBackgroundScaleType.
         */
        private static final ImageItem.ScaleType DEFAULT_BG_SCALE_TYPE = ImageItem.ScaleType.CENTER_CROP_IF_LARGE;

        private TextItem location;
        private TextItem temperature;
        // In theory, this can be either a TextItem (SingleItem) object, or a TimeItem object, so use the base class type
        private Item actionItem;
        private WeatherForecast weatherForecast;
        private String backgroundImagePath;
        private Integer backgroundOverlayAlpha;
        private ImageItem.ScaleType backgroundScaleType = DEFAULT_BG_SCALE_TYPE; // default scale type
        private String weatherStatus;
        private Long dateOverride;

        /**
         * Sets the location. Required field.
         *
         * @param location the location header
         * @return builder for chaining
         */
        public Builder withLocation(final TextItem location) {
            this.location = location;
            return this;
        }

        /**
         * Sets the temperature. Required field.
         *
         * @param temperature the temperature
         * @return builder for chaining
         */
        public Builder withTemperature(final TextItem temperature) {
            this.temperature = temperature;
            return this;
        }

        /**
         * Sets the action item.
         *
         * @param actionItem the actionItem line
         * @return builder for chaining
         */
        public Builder withActionItem(final TextItem actionItem) {
            // Both withActionItem overloads write the same field, so the last call wins, whether
            // it passes a TextItem or a TimeItem.
            this.actionItem = actionItem;
            return this;
        }

        public Builder withActionItem(final TimeItem actionItem) {
            this.actionItem = actionItem;
            return this;
        }

        /**
         * Sets the weather forecast. Required field.
         *
         * @param weatherForecast the weather forecast content
         * @return builder for chaining
         */
        public Builder withWeatherForecast(final WeatherForecast weatherForecast) {
            this.weatherForecast = weatherForecast;
            return this;
        }

        /**
         * Sets the background image override parameters
         *
         * @param path              background image override path
         * @param overlayAlpha      alpha for overlay
         *
         * @return builder for chaining
         */
        public Builder withBackgroundImagePath(final String path, final Integer overlayAlpha) {
            // Sets path and alpha together, so a null alpha clears any alpha set earlier.
            this.backgroundImagePath = path;
            this.backgroundOverlayAlpha = overlayAlpha;
            return this;
        }

        /**
         * Sets the background image override path
         *
         * @param path background image override path
         * @return builder for chaining
         */
        public Builder withBackgroundImagePath(final String path) {
            // Also resets the overlay alpha to null.
            return withBackgroundImagePath(path, null);
        }

        /**
         * Represents the scale type that will be applied to background image.
         * If null, default of CenterCropIfLarge will be used.
         *
         * @param scaleType The background image scale type override to apply
         * @return builder for chaining
         */
        public Builder withBackgroundScaleType(final ImageItem.ScaleType scaleType) {
            // Mapping null to the default keeps the Builder's scale type non-null.
            this.backgroundScaleType = (scaleType == null)
                    ? DEFAULT_BG_SCALE_TYPE
                    : scaleType;
            return this;
        }

        /**
         * Sets the weather status to override the default.
         *
         * @param weatherStatus the weather status to show
         * @return builder for chaining
         */
        public Builder withWeatherStatus(final String weatherStatus) {
            this.weatherStatus = weatherStatus;
            return this;
        }

        /**
         * Sets the date to be displayed to override the default.
         *
         * @param dateOverride the date to be displayed
         * @return builder for chaining
         */
        public Builder withDateOverride(final Long dateOverride) {
            this.dateOverride = dateOverride;
            return this;
        }

        @Override
        protected Template64 create() {
            return new Template64(this);
        }

        @Override
        protected void validate(final Template64 template) throws ValidationException {
            // The temperature null check must come before lines() is read. Temperature needs at
            // least two lines: index 0 is the current value and index 1 is the min/max value.
            ValidationUtils.checkNotNull(template.getLocation(), "Location");
            ValidationUtils.checkNotNull(template.getWeatherForecast(), "WeatherForecast");
            ValidationUtils.checkNotNull(template.getTemperature(), "Temperature");
            ValidationUtils.checkNotNull(template.getTemperature().lines().size() > 0
                    ? template.getTemperature().lines().get(0) : null, "Current Temperature");
            ValidationUtils.checkNotNull(template.getTemperature().lines().size() > 1
                    ? template.getTemperature().lines().get(1) : null, "Min/Max Temperature");
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
