/*
 * Wraps the base serialization helper so that parsing and writing failures of the library's
 * ProcessingException type become empty results instead of exceptions. Each override runs the
 * parent method inside runCatching and rethrows any other throwable from onFailure. It logs at
 * error level only when that level is loggable for the tag. It then returns an empty list, an
 * empty map or null in place of the result. The string-based reads log an obscured form of the
 * input rather than the raw text.
 */
package com.amazon.firelauncher.utils

import android.util.Log
import com.amazon.firecard.template.Template
import com.amazon.firecard.template.utils.ProcessingException
import com.amazon.firecard.template.utils.SerializationHelper
import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import java.io.InputStream

/**
 * A [SerializationHelper] that gracefully handles [ProcessingException]s that occur when
 * (de)serializing an object, and instead returns null (or an empty list/map if
 * applicable). Any other exception is rethrown.
 */
class ExceptionHandlingSerializationHelper : SerializationHelper() {
    /**
     * runCatching catches every Throwable, so the type check below is what limits the swallowing
     * to ProcessingException; everything else escapes through the rethrow.
     */
    override fun <T> readObjectList(stream: InputStream?): List<T> =
        runCatching { super.readObjectList<T>(stream) }
            .onFailure {
                // Rethrowing inside onFailure propagates out of the whole expression, so getOrElse
                // is never reached for these errors.
                if (it !is ProcessingException) {
                    throw it
                }
                // The isLoggable check avoids building the log message when error logging is off
                // for this tag.
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error converting InputStream to object list", it)
                }
            }
            .getOrElse { emptyList() }

    override fun <T> readObjectList(serialized: String?): List<T> {
        // The obscured text is computed before parsing, so it is ready for the failure log without
        // touching the raw input again.
        val obscured = RuntimeUtils.obscure(serialized)
        return runCatching { super.readObjectList<T>(serialized) }
            .onFailure {
                if (it !is ProcessingException) {
                    throw it
                }
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error converting $obscured to object list", it)
                }
            }
            .getOrElse { emptyList() }
    }

    /**
     * On failure the result is null, the same value a caller sees for a null-typed result, so null
     * alone does not mark a parse error.
     */
    override fun <T> readObject(stream: InputStream?, clazz: Class<T>): T? =
        runCatching { super.readObject(stream, clazz) }
            .onFailure {
                if (it !is ProcessingException) {
                    throw it
                }
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error converting InputStream to ${clazz.name}", it)
                }
            }
            .getOrNull()

    override fun <T> readObject(serialized: String?, clazz: Class<T>): T? {
        val obscured = RuntimeUtils.obscure(serialized)
        return runCatching { super.readObject(serialized, clazz) }
            .onFailure {
                if (it !is ProcessingException) {
                    throw it
                }
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error converting $obscured to ${clazz.name}", it)
                }
            }
            .getOrNull()
    }

    /**
     * Template lists follow the same rule as object lists: a ProcessingException yields an empty
     * list.
     */
    override fun readTemplates(stream: InputStream?): List<Template> =
        runCatching { super.readTemplates(stream) }
            .onFailure {
                if (it !is ProcessingException) {
                    throw it
                }
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error converting InputStream to Templates", it)
                }
            }
            .getOrElse { emptyList() }

    override fun readTemplates(serialized: String?): List<Template> {
        val obscured = RuntimeUtils.obscure(serialized)
        return runCatching { super.readTemplates(serialized) }
            .onFailure {
                if (it !is ProcessingException) {
                    throw it
                }
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error converting $obscured to Templates", it)
                }
            }
            .getOrElse { emptyList() }
    }

    /**
     * A failed map read returns an empty map, so callers can iterate the result without a null
     * check.
     */
    override fun <T> readObjectMap(serialized: String?): Map<String, T> {
        val obscured = RuntimeUtils.obscure(serialized)
        return runCatching { super.readObjectMap<T>(serialized) }
            .onFailure {
                if (it !is ProcessingException) {
                    throw it
                }
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error converting $obscured to Map", it)
                }
            }
            .getOrElse { emptyMap() }
    }

    override fun writeObjectAsString(obj: Any?): String? {
        // Only the class name is captured for the log; for a null obj it is null and the message
        // reads "null".
        val name = obj?.javaClass?.name
        return runCatching { super.writeObjectAsString(obj) }
            .onFailure {
                if (it !is ProcessingException) {
                    throw it
                }
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Error converting $name to String", it)
                }
            }
            .getOrNull()
    }

    companion object {
        /**
         * One tag is shared by every override of this class.
         */
        private val TAG: String = FireLog.getTag("ExceptionHandlingSerializationHelper")
    }
}
