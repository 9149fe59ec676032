/*
 * Checks that ShadowForegroundImageView builds a new gradient shader and asks for a redraw when
 * the shadow colours change after measure and layout. The test reads the private paint field, so
 * it can compare shader objects by identity before and after the call.
 */
package com.amazon.firelauncher.view;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shadow drawn over the image follows the colours set in code, also once the view has its size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShadowForegroundImageViewTest {

    @Test
    public void shadowSetAfterLayoutIsRedrawn() {
        final ShadowForegroundImageView view = new ShadowForegroundImageView(RuntimeEnvironment.getApplication());
        // An exact 100 by 100 measure and layout give the view its bounds, so a shader already
        // exists before the colours change.
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        final Paint paint = ReflectionHelpers.getField(view, "paint");
        final Object shaderAfterLayout = paint.getShader();
        // Clearing the flag lets the later wasInvalidated check see only what setShadowGradient
        // triggered, not the layout pass.
        shadowOf(view).clearWasInvalidated();

        view.setShadowGradient(Color.RED, Color.RED);

        // assertNotSame compares identity, so the shader must be a new object, not the one built
        // at layout.
        assertNotSame(shaderAfterLayout, paint.getShader());
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
