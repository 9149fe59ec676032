package com.amazon.firelauncher.target.data.repository.fyl

import android.content.Context
import com.amazon.firelauncher.templatedatasources.CardTransformerConfig

/**
 * Provides an instance of [CardTransformerConfig] for FyL cards.
 *
 * This class uses a singleton instance of [FylCardTransformerConfig] to override
 * card transformations for FyL cards. The config is initialized on first use and can be replaced
 * by an override set through [setConfigOverride].
 */
internal class CardTransformerConfigProvider private constructor() {
    /** Singleton instance of the FYL card transformer config. */
    @Volatile
    private var fylCardTransformerConfig: FylCardTransformerConfig? = null

    /**
     * Gets the [CardTransformerConfig] to use.
     *
     * If an override is set via [setConfigOverride], that override is returned.
     * Otherwise, returns the lazily-initialized singleton [FylCardTransformerConfig].
     *
     * @param context The Android context used to initialize [FylCardTransformerConfig].
     * @return The [CardTransformerConfig] to use for card transformations.
     */
    fun getConfig(context: Context): CardTransformerConfig {
        // The override is checked on every call, ahead of the cached default, so an override set
        // after the default was built still wins from the next call on.
        return configOverride ?: fylCardTransformerConfig ?: synchronized(this) {
            // Checked again under the lock so concurrent first calls build only one config. The
            // application context is used so the cached config never holds a shorter-lived
            // context.
            fylCardTransformerConfig ?: FylCardTransformerConfig(context.applicationContext).also {
                    fylCardTransformerConfig = it
                }
        }
    }

    companion object {
        /** Configuration override that takes precedence over the default config. */
        @Volatile
        private var configOverride: CardTransformerConfig? = null

        /** Singleton instance of the provider. */
        @Volatile
        private var instance: CardTransformerConfigProvider? = null

        /**
         * Gets the singleton instance of [CardTransformerConfigProvider].
         *
         * @return The singleton instance.
         */
        fun getInstance(): CardTransformerConfigProvider {
            return instance ?: synchronized(this) {
                instance ?: CardTransformerConfigProvider().also { instance = it }
            }
        }

        /**
         * Sets a configuration override.
         *
         * @param cardTransformerConfig The override configuration to use.
         */
        fun setConfigOverride(cardTransformerConfig: CardTransformerConfig) {
            // Shared by all provider instances and read on each getConfig call.
            this.configOverride = cardTransformerConfig
        }
    }
}
