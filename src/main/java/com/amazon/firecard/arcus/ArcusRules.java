/*
 * Checks rules against a Context; evaluation may fail with JSON or I/O errors.
 */
package com.amazon.firecard.arcus;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;

interface ArcusRules {

    boolean evaluate(final Context context) throws JSONException, IOException;
}
