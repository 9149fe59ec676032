package com.amazon.firehome.metrics;

import android.os.Bundle;

/**
 * Fire Launcher metric events, which are collected into a {@link Bundle} by their builders.
 */
public final class LauncherMetricEvent {

    private LauncherMetricEvent() {
    }

    /**
     * Base builder for Fire Launcher metric events, which are collected into a {@link Bundle}.
     */
    public abstract static class Builder {
        /**
         * Subclasses write their own keys into this same bundle, so their keys must not reuse the base
         * keys such as DEVICE_TYPE or CHANNEL.
         */
        protected final Bundle bundle;

        /**
         * The constructor is package-private, so only builders in this package can extend this class.
         */
        Builder() {
            bundle = new Bundle();
        }

        /**
         * Sets the device type of the event.
         *
         * @param deviceType the type of device Fire Launcher is running on.
         */
        public Builder withDeviceType(String deviceType) {
            // The base setters return the base type. Chaining after them hides subclass setters such
            // as withItemPosition, so call those first.
            bundle.putString("DEVICE_TYPE", deviceType);

            return this;
        }

        /**
         * Sets the channel id of the event.
         *
         * @param channel channel id of the impression event.
         */
        public Builder withChannel(String channel) {
            bundle.putString("CHANNEL", channel);
            return this;
        }

        /**
         * Sets the widget name of the event.
         *
         * @param widget widget name of the event.
         */
        public Builder withWidget(String widget) {
            bundle.putString("WIDGET", widget);
            return this;
        }

        /**
         * Sets the card position of the event.
         *
         * @param cardPosition card position of the event.
         */
        public Builder withCardPosition(int cardPosition) {
            bundle.putInt("CARD_POSITION", cardPosition);
            return this;
        }

        /**
         * Sets the template id of the event
         *
         * @param templateId template id of the event
         */
        public Builder withTemplateId(int templateId) {
            bundle.putInt("TEMPLATE_ID", templateId);
            return this;
        }

        /**
         * Converts the bundle from this builder to a {@link Bundle}.
         *
         * @return {@link Bundle} encoding of this bundle.
         */
        public Bundle toBundle() {
            // Returns the builder's own bundle. Any setter called later changes a bundle that has
            // already been handed out.
            return bundle;
        }
    }
}
