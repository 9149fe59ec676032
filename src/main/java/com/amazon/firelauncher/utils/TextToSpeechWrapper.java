package com.amazon.firelauncher.utils;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;

/**
 * A wrapper class for performing text to speech operation. TTS spawns an
 * async thread for initialization; hence it is not ready immediately for speaking.
 * If speak had been called prior to initialization of TTS, we will just drop speak request
 * and log a warning.
 */
public class TextToSpeechWrapper {

    private static final String TAG = FireLog.getTag(TextToSpeechWrapper.class);

    private TextToSpeech textToSpeech;
    /**
     * Stays false until onInit reports SUCCESS, and speak() refuses every request while it is
     * false.
     */
    private boolean isInitialized;

    public TextToSpeechWrapper(final Context context) {
        this.isInitialized = false;
        // The application context keeps the engine from holding the caller's Activity or Service
        // alive. Initialization finishes asynchronously, so speak() returns ERROR until onInit
        // runs.
        this.textToSpeech = new TextToSpeech(context.getApplicationContext(),
                new TextToSpeechInitListener());
    }

    /**
     * @return If the TTS is successfully initialized
     */
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Perform TTS shutdown
     */
    public void shutdown() {
        // Cleared before the engine shuts down, so later speak() calls return ERROR instead of
        // reaching a shut-down engine.
        isInitialized = false;
        textToSpeech.shutdown();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Shutting down text to speech");
        }
    }

    /**
     *  Initiate text to speech conversion using TextToSpeech
     *  @param text      Input text
     *  @param queueMode Queueing strategy for the utterance
     *  @param params    Update android.speech.tts.TextToSpeech.Engine.Params
     *  @param uuidStr   Unique Identifier
     *  @return  {@link TextToSpeech#SUCCESS} or {@link TextToSpeech#ERROR}
     */
    public int speak(final CharSequence text,
                     final int queueMode, final Bundle params, final String uuidStr) {
        // Requests made before initialization are dropped, not queued. Callers must retry once
        // isInitialized() returns true.
        if (!isInitialized) {
            if (FireLog.isLoggable(TAG, Log.WARN)) {
                FireLog.w(TAG, "Text to speech is not initialized");
            }
            return TextToSpeech.ERROR;
        }

        return textToSpeech.speak(text, queueMode, params, uuidStr);
    }

    private class TextToSpeechInitListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(final int status) {
            if (status == TextToSpeech.SUCCESS) {
                isInitialized = true;
                if (FireLog.isLoggable(TAG, Log.INFO)) {
                    FireLog.i(TAG, "Text to speech is initialized");
                }
            } else {
                // Any status other than SUCCESS leaves speak() refusing requests.
                isInitialized = false;
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    FireLog.w(TAG, String.format("Text To Speech failed to initialize, status %d",
                            status));
                }
            }
        }
    }
}
