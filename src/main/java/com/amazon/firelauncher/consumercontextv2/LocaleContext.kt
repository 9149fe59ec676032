/*
 * Wraps the device locale string, serializes it under DEVICE_LOCALE_KEY, and rebuilds it from a
 * map, yielding null when that key is absent.
 */
package com.amazon.firelauncher.consumercontextv2

data class LocaleContext(
        val locale: String
): SerializableContext, ValidatableContext {

    override fun serialize(): Map<String, String> {
        return mapOf(DEVICE_LOCALE_KEY to locale)
    }

    /**
     * The stored locale is converted with [ConsumerContextUtils.convertLocaleString] before comparing.
     */
    override fun isContextValid(invalidationContext: Map<String, String>): Boolean {
        val locale = invalidationContext["LOCALE"]
        // An absent LOCALE key counts as a match. Otherwise the stored value must equal the
        // converted form of the locale, not the raw field.
        return locale == null || locale == ConsumerContextUtils.convertLocaleString(this.locale)

    }

    companion object {
        const val DEVICE_LOCALE_KEY = "DEVICE_LOCALE"

        fun deserialize(contexts: Map<String, Any?>): LocaleContext? {
            // A non-String value under the key makes this cast throw ClassCastException.
            val locale = contexts[DEVICE_LOCALE_KEY] as String?
            return locale?.let { LocaleContext(it) }
        }
    }
}
