/*
 * Fills exactly three body text views, in order, with the three string resources fixed at
 * construction.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * <p>
 * A simple implementation of a TutorialBody that will display three arbitrary bullet points.
 * </p>
 */
public class TipsTutorialBody implements TutorialBody {
    private final int stringId1;
    private final int stringId2;
    private final int stringId3;

    TipsTutorialBody(final int stringRes1, final int stringRes2, final int stringRes3) {
        stringId1 = stringRes1;
        stringId2 = stringRes2;
        stringId3 = stringRes3;
    }

    @Override
    public void refresh(final Context context, final List<TextView> views) {
        // The list must hold exactly three views. With two or four, an IllegalArgumentException is
        // thrown before any text is set, so no view is left partly updated.
        if (views.size() != 3) {
            throw new IllegalArgumentException(String.format("Expected three text views, but received %d", views.size()));
        }

        views.get(0).setText(stringId1);
        views.get(1).setText(stringId2);
        views.get(2).setText(stringId3);
    }
}
