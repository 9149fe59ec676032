/*
 * Publishes the device locale as a state flow of LocaleContext. The flow starts in a Loading state
 * and becomes Loaded after the first locale read. The init block reads the locale on the given
 * dispatcher and then registers a receiver for locale-change broadcasts, and each broadcast
 * launches another read that replaces the flow's value.
 */
package com.amazon.firelauncher.consumercontextv2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.annotation.VisibleForTesting

import com.amazon.firecard.utility.FireLog

import java.util.Locale
import java.util.regex.Pattern

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LocaleContextProvider(context: Context, scope: CoroutineScope, private val dispatcher: CoroutineDispatcher = Dispatchers.IO) :
    ConsumerContextProvider<LocaleContext> {

    /**
     * Holds the latest state and stays Loading until the first updateLocale call finishes.
     */
    private val contextFlow = MutableStateFlow<ContextState<LocaleContext>>(ContextState.Loading(setOf("DEVICE_LOCALE")))

    @VisibleForTesting
    internal val localeChangeListener: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(TAG, "locale changes")
                // Each broadcast starts its own coroutine, and updateLocale reads
                // Locale.getDefault() when it runs rather than taking the value from the intent.
                scope.launch(dispatcher) { updateLocale() }
            }
        }

    init {
        scope.launch(dispatcher) {
            if (FireLog.isLoggable(TAG, Log.INFO)) FireLog.i(TAG, "init locale")
            updateLocale()
            // The receiver is registered only after the first update, so the flow is already
            // Loaded when change broadcasts start arriving through it.
            context.applicationContext.registerReceiver(localeChangeListener, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
        }
    }

    /**
     * Exposes a read-only view, so consumers can collect states but cannot write them.
     */
    override val context: Flow<ContextState<LocaleContext>> get() = contextFlow.asStateFlow()

    // Locales not of the form "xx-XX" fall back to en-US
    private fun updateLocale() {
        var locale = Locale.getDefault().toLanguageTag()
        // "en-US" matches and is kept as it is. "zh-Hans-CN" and "es-419" do not match, so they
        // become Locale.US.toLanguageTag().
        if (!LOCALE_PATTERN.matcher(locale).matches()) {
            locale = FALLBACK_LOCALE
        }
        val context = LocaleContext(locale)
        contextFlow.value = ContextState.Loaded(context)
    }

    companion object {
        private val TAG = FireLog.getTag(LocaleContextProvider::class.java)
        private val LOCALE_PATTERN = Pattern.compile("[a-z]{2}-[A-Z]{2}")
        private val FALLBACK_LOCALE = Locale.US.toLanguageTag()
    }
}
