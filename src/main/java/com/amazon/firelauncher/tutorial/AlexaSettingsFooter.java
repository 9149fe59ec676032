/*
 * On refresh, turns the given TextView into the alexa_settings label linked, through
 * TutorialLinkUtils, to an activity named by its package and class.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.widget.TextView;

import com.amazon.firelauncher.R;

public class AlexaSettingsFooter implements TutorialFooter {

    @Override
    public void refresh(final Context context, final TextView settingsTextView) {
        TutorialLinkUtils.setupLinkforActivity(context, settingsTextView,
                R.string.alexa_settings,
                "com.amazon.frameworksettings","com.amazon.frameworksettings.alexa.AlexaSettingsActivity");
    }
}
