package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.auto.value.AutoValue;

/**
 * Contexts from the device shared with the card provider, used as inputs to search logic.
 */
@AutoValue
@JsonDeserialize(builder = AutoValue_CardConsumer.Builder.class)
public abstract class CardConsumer {

    /**
     * Account specific information regarding the subscriber of the device for the provider
     */
    @JsonProperty("accountContext")
    public abstract AccountContext accountContext();

    /**
     * Ad specific information regarding the settings of the device
     */
    @JsonProperty("adsContext")
    public abstract AdsContext adsContext();

    /**
     * Device specific information regarding the settings of the device
     */
    @JsonProperty("deviceContext")
    public abstract DeviceContext deviceContext();

    /**
     * Locale specific information regarding the settings of the device
     */
    @JsonProperty("localeContext")
    public abstract LocaleContext localeContext();

    /**
     * Parental control specific information regarding the settings of the device
     */
    @JsonProperty("parentalControlContext")
    public abstract ParentalControlContext parentalControlContext();

    /**
     * Recency information regarding interactions of the user with Cards
     */
    @JsonProperty("recencyContext")
    public abstract RecencyContext recencyContext();

    /**
     * Settings information regarding feature settings of the device
     */
    @JsonProperty("settingsContext")
    public abstract SettingsContext settingsContext();


    public static Builder builder() {
        return new AutoValue_CardConsumer.Builder();
    }

    @AutoValue.Builder
    public interface Builder {
        @JsonProperty("accountContext")
        Builder accountContext(AccountContext accountContext);

        @JsonProperty("adsContext")
        Builder adsContext(AdsContext adsContext);

        @JsonProperty("deviceContext")
        Builder deviceContext(DeviceContext deviceContext);

        @JsonProperty("localeContext")
        Builder localeContext(LocaleContext localeContext);

        @JsonProperty("parentalControlContext")
        Builder parentalControlContext(ParentalControlContext parentalControlContext);

        @JsonProperty("recencyContext")
        Builder recencyContext(RecencyContext recencyContext);

        /**
         * SettingsContext itself requires isRecommendationEnabled, so a settings object cannot be
         * built without that flag.
         */
        @JsonProperty("settingsContext")
        Builder settingsContext(SettingsContext settingsContext);

        CardConsumer build();
    }
}
