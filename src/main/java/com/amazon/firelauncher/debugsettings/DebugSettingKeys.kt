/*
 * Defines every debug setting key as a String constant in the companion of an annotation class,
 * and each value is spelled exactly like its constant's name. Because these are const vals, each
 * use site gets the literal inlined at compile time. Changing a value therefore changes the key
 * wherever the code is recompiled, while renaming only a constant breaks callers at compile time.
 * The annotation can mark a class, a value parameter or a type use. With SOURCE retention the
 * compiler discards it, so reflection cannot see it and nothing checks it at runtime.
 */
package com.amazon.firelauncher.debugsettings

@Target(AnnotationTarget.CLASS, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
@Retention(AnnotationRetention.SOURCE)
annotation class DebugSettingKeys {
    /**
     * With the keys in the annotation's companion, one name, DebugSettingKeys, serves both as the
     * annotation and as the qualifier for every key.
     */
    companion object {
        /**
         * Entries are in ascending ASCII order by name, so FORCE_SEARCH_CARDS_TO_RETURN_EMPTY_LIST
         * sorts before FOR_YOU_SYNC_PERIOD because C precedes the underscore. A new key belongs at
         * its sorted position. Values must stay unique, since two constants holding one string
         * would be the same key.
         */
        const val APPS_GRID_BG_COMPOSE_SHADER_MODE: String = "APPS_GRID_BG_COMPOSE_SHADER_MODE"
        const val APPS_GRID_BG_GRADIENT_END_COLOR: String = "APPS_GRID_BG_GRADIENT_END_COLOR"
        const val APPS_GRID_BG_GRADIENT_HEIGHT: String = "APPS_GRID_BG_GRADIENT_HEIGHT"
        const val APPS_GRID_BG_GRADIENT_START_COLOR: String = "APPS_GRID_BG_GRADIENT_START_COLOR"
        const val APPS_GRID_BG_SCRIM_COLOR: String = "APPS_GRID_BG_SCRIM_COLOR"
        const val APPS_GRID_BG_USE_OVERRIDES: String = "APPS_GRID_BG_USE_OVERRIDES"
        const val APPS_GRID_ITEM_PRESS_BOUNDARY_THRESHOLD: String = "APPS_GRID_ITEM_PRESS_BOUNDARY_THRESHOLD"
        const val ARCUS_SYNC_INTERVAL: String = "ARCUS_SYNC_INTERVAL"
        const val BACKGROUND_CROSSFADE_DURATION: String = "BACKGROUND_CROSSFADE_DURATION"
        const val BACKGROUND_HORIZONTAL_PARALLAX: String = "BACKGROUND_HORIZONTAL_PARALLAX"
        const val BACKGROUND_OFFSCREEN_LIMIT_MULTIPLIER: String = "BACKGROUND_OFFSCREEN_LIMIT_MULTIPLIER"
        const val BACKGROUND_VERTICAL_PARALLAX: String = "BACKGROUND_VERTICAL_PARALLAX"
        const val CAROUSEL_IMAGE_BUFFER: String = "CAROUSEL_IMAGE_BUFFER"
        const val CAROUSEL_OVERSCROLL_GLOW_ALPHA: String = "CAROUSEL_OVERSCROLL_GLOW_ALPHA"
        /**
         * The overscroll glow colour has four keys, one for each of alpha, blue, green and red,
         * plus a separate offset key, rather than one packed colour value.
         */
        const val CAROUSEL_OVERSCROLL_GLOW_BLUE: String = "CAROUSEL_OVERSCROLL_GLOW_BLUE"
        const val CAROUSEL_OVERSCROLL_GLOW_GREEN: String = "CAROUSEL_OVERSCROLL_GLOW_GREEN"
        const val CAROUSEL_OVERSCROLL_GLOW_OFFSET: String = "CAROUSEL_OVERSCROLL_GLOW_OFFSET"
        const val CAROUSEL_OVERSCROLL_GLOW_RED: String = "CAROUSEL_OVERSCROLL_GLOW_RED"
        const val CAROUSEL_SHOW_DEBUG_INFO: String = "CAROUSEL_SHOW_DEBUG_INFO"
        /**
         * There are seven CAROUSEL_SLOP_ keys: one base angle, plus a maximum inward adjustment, a
         * maximum outward adjustment and an adjustment zone for each of the horizontal and
         * vertical axes.
         */
        const val CAROUSEL_SLOP_BASE_ANGLE: String = "CAROUSEL_SLOP_BASE_ANGLE"
        const val CAROUSEL_SLOP_HORIZONTAL_ADJUSTMENT_ZONE: String = "CAROUSEL_SLOP_HORIZONTAL_ADJUSTMENT_ZONE"
        const val CAROUSEL_SLOP_MAX_HORIZONTAL_INWARD_ADJUSTMENT: String = "CAROUSEL_SLOP_MAX_HORIZONTAL_INWARD_ADJUSTMENT"
        const val CAROUSEL_SLOP_MAX_HORIZONTAL_OUTWARD_ADJUSTMENT: String = "CAROUSEL_SLOP_MAX_HORIZONTAL_OUTWARD_ADJUSTMENT"
        const val CAROUSEL_SLOP_MAX_VERTICAL_INWARD_ADJUSTMENT: String = "CAROUSEL_SLOP_MAX_VERTICAL_INWARD_ADJUSTMENT"
        const val CAROUSEL_SLOP_MAX_VERTICAL_OUTWARD_ADJUSTMENT: String = "CAROUSEL_SLOP_MAX_VERTICAL_OUTWARD_ADJUSTMENT"
        const val CAROUSEL_SLOP_VERTICAL_ADJUSTMENT_ZONE: String = "CAROUSEL_SLOP_VERTICAL_ADJUSTMENT_ZONE"
        const val CONTENT_CHANNELS_SYNC_PERIOD: String = "CONTENT_CHANNELS_SYNC_PERIOD"
        const val COR_OVERRIDE: String = "COR_OVERRIDE"
        const val DALI_FEATURE_ROTATOR_MINIMUM_CARDS: String = "DALI_FEATURE_ROTATOR_MINIMUM_CARDS"
        const val DALI_REFRESH_BUTTON: String = "DALI_REFRESH_BUTTON"
        const val DALI_TAB_MINIMUM_CARDS: String = "DALI_TAB_MINIMUM_CARDS"
        const val DOWNLOAD_IMAGE_QUALITY: String = "DOWNLOAD_IMAGE_QUALITY"
        const val EDITORIAL_CAROUSEL_FADING_FACTOR: String = "EDITORIAL_CAROUSEL_FADING_FACTOR"
        const val EDITORIAL_CAROUSEL_LEFT_TRANSLATION_DISTANCE: String = "EDITORIAL_CAROUSEL_LEFT_TRANSLATION_DISTANCE"
        const val ENABLE_METRICS_LOGS: String = "ENABLE_METRICS_LOGS"
        const val ENABLE_POPULATED_LIBRARY_THRESHOLD_INCREASE: String = "ENABLE_POPULATED_LIBRARY_THRESHOLD_INCREASE"
        const val ENABLE_ROOM_DB_TEST_CARD: String = "ENABLE_ROOM_DB_TEST_CARD"
        const val ENABLE_SEARCH_TCP_CARDS: String = "ENABLE_SEARCH_TCP_CARDS"
        const val ENABLE_TURBO_SUPPRESSION_MODE: String = "ENABLE_TURBO_SUPPRESSION_MODE"
        const val ENABLE_VERBOSE_SICS_LOGGING: String = "ENABLE_VERBOSE_SICS_LOGGING"
        const val ENABLE_WEBLAB_OVERRIDE: String = "ENABLE_WEBLAB_OVERRIDE"
        const val FEATURE_ROTATOR_ENABLED: String = "FEATURE_ROTATOR_ENABLED"
        const val FORCE_PROVIDER_FAILURES: String = "FORCE_PROVIDER_FAILURES"
        const val FORCE_REFRESH_TO_FAIL: String = "FORCE_REFRESH_TO_FAIL"
        const val FORCE_SEARCH_CARDS_TO_FAIL: String = "FORCE_SEARCH_CARDS_TO_FAIL"
        const val FORCE_SEARCH_CARDS_TO_RETURN_EMPTY_LIST: String = "FORCE_SEARCH_CARDS_TO_RETURN_EMPTY_LIST"
        const val FOR_YOU_SYNC_PERIOD: String = "FOR_YOU_SYNC_PERIOD"
        /**
         * ALWAYS_TAKE_OVERSCROLL and NEVER_TAKE_OVERSCROLL are separate keys, and nothing in this
         * declaration stops both from being set at once.
         */
        const val HERO_SHOVELER_ALWAYS_TAKE_OVERSCROLL: String = "HERO_SHOVELER_ALWAYS_TAKE_OVERSCROLL"
        const val HERO_SHOVELER_AUTO_ROTATE_ENABLED: String = "HERO_SHOVELER_AUTO_ROTATE_ENABLED"
        const val HERO_SHOVELER_EXTRA_DELAY: String = "HERO_SHOVELER_EXTRA_DELAY"
        const val HERO_SHOVELER_NEVER_TAKE_OVERSCROLL: String = "HERO_SHOVELER_NEVER_TAKE_OVERSCROLL"
        const val HERO_SHOVELER_ROTATE_WHEN_SCROLLED_OFF: String = "HERO_SHOVELER_ROTATE_WHEN_SCROLLED_OFF"
        const val HERO_SHOVELER_ROTATION_PERIOD: String = "HERO_SHOVELER_ROTATION_PERIOD"
        const val INACTIVE_TAB_PRIORITY: String = "INACTIVE_TAB_PRIORITY"
        /**
         * These two timeouts are the only keys whose names state a unit (MILLIS). Other delay,
         * period and interval keys, such as START_UP_SYNC_DELAY or ARCUS_SYNC_INTERVAL, name none.
         */
        const val LIBRARY_LOADING_CONTENT_RECEIVED_TIMEOUT_MILLIS: String = "LIBRARY_LOADING_CONTENT_RECEIVED_TIMEOUT_MILLIS"
        const val LIBRARY_LOADING_NO_CONTENT_RECEIVED_TIMEOUT_MILLIS: String = "LIBRARY_LOADING_NO_CONTENT_RECEIVED_TIMEOUT_MILLIS"
        const val LOAD_APPS_GRID: String = "LOAD_APPS_GRID"
        const val MAX_DALI_FEATURE_ROTATOR_CARDS: String = "MAX_DALI_FEATURE_ROTATOR_CARDS"
        const val MAX_DALI_TAB_CARDS: String = "MAX_DALI_TAB_CARDS"
        const val PFM_OVERRIDE: String = "PFM_OVERRIDE"
        const val PREFETCH_THUMBNAIL_IMAGES: String = "PREFETCH_THUMBNAIL_IMAGES"
        const val RET_OVERRIDE: String = "RET_OVERRIDE"
        const val SEARCH_CARD_CLEAR_BUTTON: String = "SEARCH_CARD_CLEAR_BUTTON"
        const val SHOW_TUTORIAL: String = "SHOW_TUTORIAL"
        const val START_UP_SYNC_DELAY: String = "START_UP_SYNC_DELAY"
        /**
         * SYNC_APPS_GRID and SYNC_APPS_GRID_DELAY share a prefix but are distinct strings, so
         * lookup by the exact string keeps them apart.
         */
        const val SYNC_APPS_GRID: String = "SYNC_APPS_GRID"
        const val SYNC_APPS_GRID_DELAY: String = "SYNC_APPS_GRID_DELAY"
        const val USE_CUSTOM_BADGE_THEME: String = "USE_CUSTOM_BADGE_THEME"
        const val USE_CUSTOM_BADGE_THEME_IN_APPS_GRID: String = "USE_CUSTOM_BADGE_THEME_IN_APPS_GRID"
        const val USE_CUSTOM_CAROUSEL_OVERSCROLL_COLOR: String = "USE_CUSTOM_CAROUSEL_OVERSCROLL_COLOR"
        const val WCAP_BACKGROUND_THREAD_PRIORITY: String = "WCAP_BACKGROUND_THREAD_PRIORITY"
        const val WRITE_BEHIND_LRU_TRACKER_SYNC_DELAY: String = "WRITE_BEHIND_LRU_TRACKER_SYNC_DELAY"
    }
}
