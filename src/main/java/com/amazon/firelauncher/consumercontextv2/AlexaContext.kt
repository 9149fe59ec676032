package com.amazon.firelauncher.consumercontextv2

/**
 * ConsumerContext Data relevant to [AlexaState]
 *
 * @property isSupported Whether Alexa is supported on the device
 * @property isEnabled Whether Alexa is enabled by the user
 * @property isUsable Whether Alexa is usable by the user
 */
data class AlexaContext(
    val isSupported: Boolean,
    val isEnabled: Boolean,
    val isUsable: Boolean,
) : SerializableContext {

    /** @suppress */
    override fun serialize() = mapOf(
        IS_ALEXA_SUPPORTED_KEY to isSupported,
        IS_ALEXA_ENABLED_KEY to isEnabled,
        IS_ALEXA_USABLE_KEY to isUsable,
    )

    /**
     * serialize and deserialize share these keys, so renaming one changes the stored map format.
     */
    companion object {
        /** Key for consumer context; Whether Alexa is supported on the device. */
        const val IS_ALEXA_SUPPORTED_KEY = "IS_ALEXA_SUPPORTED"

        /** Key for consumer context; Whether Alexa is enabled by the user. */
        const val IS_ALEXA_ENABLED_KEY = "IS_ALEXA_ENABLED"

        /** Key for consumer context; Whether Alexa is usable by the user. */
        const val IS_ALEXA_USABLE_KEY = "IS_ALEXA_USABLE"

        /** @suppress */
        fun deserialize(contexts: Map<String, Any?>): AlexaContext? {
            // A missing key or a null value gives null here. A value of another type makes the
            // cast throw instead of returning null.
            val isSupported = contexts[IS_ALEXA_SUPPORTED_KEY] as Boolean?
            val isEnabled = contexts[IS_ALEXA_ENABLED_KEY] as Boolean?
            val isUsable = contexts[IS_ALEXA_USABLE_KEY] as Boolean?
            return when {
                // The object is built only when all three flags are present. A partial map yields
                // null rather than defaults.
                ConsumerContextUtils.allNotNull(
                    isSupported,
                    isEnabled,
                    isUsable,
                ) -> AlexaContext(isSupported!!, isEnabled!!, isUsable!!)
                else -> null
            }
        }
    }
}
