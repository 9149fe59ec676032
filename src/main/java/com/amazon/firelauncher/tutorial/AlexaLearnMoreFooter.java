/*
 * Fills the footer with a learn-more link whose target depends on the device marketplace read from
 * MapCache. refresh chooses the link on each call and hands it, with the footer text resource, to
 * TutorialLinkUtils.
 */
package com.amazon.firelauncher.tutorial;

import android.content.Context;
import android.widget.TextView;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.services.MapCache;

/**
 * A footer that provides a URL to further Alexa help based on the device marketplace.
 */
final class AlexaLearnMoreFooter implements TutorialFooter {
    private final MapCache mapCache;

    AlexaLearnMoreFooter(final MapCache mapCache) {
        this.mapCache = mapCache;
    }

    @Override
    public void refresh(final Context context, final TextView footer) {
        final String pfm = mapCache.getPfm();

        final String url;
        // pfm must not be null, since a switch on a null String throws NullPointerException; any
        // value other than the three listed falls back to the US link.
        switch (pfm) {
            case PFM.DE:
                url = LEARN_MORE_URI_DE;
                break;
            case PFM.GB:
                url = LEARN_MORE_URI_GB;
                break;
            case PFM.JP:
                url = LEARN_MORE_URI_JP;
                break;
            default:
                url = LEARN_MORE_URI_US;
                break;
        }

        // The link is chosen again on every refresh rather than stored in a field.
        TutorialLinkUtils.setupLinkForUrl(
                context,
                footer,
                R.string.alexa_tutorial_learn_more_footer,
                url);
    }

    // Uri constants required based on the device marketplace
    private static final String LEARN_MORE_URI_US
            = "https://www.amazon.com/gp/help/customer/display.html?nodeId=202083830";
    private static final String LEARN_MORE_URI_GB
            = "https://www.amazon.co.uk/gp/help/customer/display.html?nodeId=202083830";
    private static final String LEARN_MORE_URI_JP
            = "https://www.amazon.co.jp/gp/help/customer/display.html?nodeId=201602230#GUID-1CDA0A16-3D5A-47C1-9DD8-FDEDB10381A3__SECTION_FC08964A3F294206BB3E291AA453F680";
    private static final String LEARN_MORE_URI_DE
            = "https://www.amazon.de/gp/help/customer/display.html?nodeId=202083830";

    /**
     * Marketplace identifiers compared against getPfm(); only these three get their own link.
     */
    private static final class PFM {
        static final String GB = "A1F83G8C2ARO7P";
        static final String JP = "A1VC38T7YXB528";
        static final String DE = "A1PA6795UKMFR9";
    }
}
