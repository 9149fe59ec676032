package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card Action which causes the UI to open a webpage based on its platform
 */
public class OpenPlatformUrlAction extends CardAction {

    /**
     * Hashed from a literal name rather than getClass(), so this value stays fixed if the class is
     * renamed or moved.
     */
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.OpenPlatformUrlAction");

    /**
     * The URL to open on iOS devices
     */
    private String iOSUrl;

    /**
     * The text String to display on Desktop devices
     */
    private String desktopText;

    /**
     * The text String to display on Android devices
     */
    private String androidText;

    /**
     * The URL to open on Desktop devices
     */
    private String desktopUrl;

    /**
     * The text String to display on iOS devices
     */
    private String iOSText;

    /**
     * The URL to open on Android devices
     */
    private String androidUrl;

    /**
     * @return the iOSUrl
     */
    public String getIOSUrl() {
        return iOSUrl;
    }

    /**
     * @param iOSUrl the iOSUrl to set
     */
    public void setIOSUrl(String iOSUrl) {
        this.iOSUrl = iOSUrl;
    }

    /**
     * @return the desktopText
     */
    public String getDesktopText() {
        return desktopText;
    }

    /**
     * @param desktopText the desktopText to set
     */
    public void setDesktopText(String desktopText) {
        this.desktopText = desktopText;
    }

    /**
     * @return the androidText
     */
    public String getAndroidText() {
        return androidText;
    }

    /**
     * @param androidText the androidText to set
     */
    public void setAndroidText(String androidText) {
        this.androidText = androidText;
    }

    /**
     * @return the desktopUrl
     */
    public String getDesktopUrl() {
        return desktopUrl;
    }

    /**
     * @param desktopUrl the desktopUrl to set
     */
    public void setDesktopUrl(String desktopUrl) {
        this.desktopUrl = desktopUrl;
    }

    /**
     * @return the iOSText
     */
    public String getIOSText() {
        return iOSText;
    }

    /**
     * @param iOSText the iOSText to set
     */
    public void setIOSText(String iOSText) {
        this.iOSText = iOSText;
    }

    /**
     * @return the androidUrl
     */
    public String getAndroidUrl() {
        return androidUrl;
    }

    /**
     * @param androidUrl the androidUrl to set
     */
    public void setAndroidUrl(String androidUrl) {
        this.androidUrl = androidUrl;
    }

    @Override
    public int hashCode() {
        // Must cover exactly the fields that equals compares; a field added to only one of them
        // lets equal actions hash differently.
        return Helper.hash(super.hashCode(), classNameHashCode, iOSUrl, desktopText, androidText, desktopUrl, iOSText, androidUrl);
    }

    @Override
    public boolean equals(Object object) {
        // Uses instanceof rather than an exact class match, so subclass instances pass this check.
        if (!(object instanceof OpenPlatformUrlAction)) {
            return false;
        } else {
            OpenPlatformUrlAction val = (OpenPlatformUrlAction) object;
            // All six platform values take part, so actions differing only in one platform's text
            // are unequal. None falls back to another platform's value.
            return super.equals(object) &&
                    (Helper.equals(iOSUrl, val.iOSUrl)) && 
                    (Helper.equals(desktopText, val.desktopText)) && 
                    (Helper.equals(androidText, val.androidText)) && 
                    (Helper.equals(desktopUrl, val.desktopUrl)) && 
                    (Helper.equals(iOSText, val.iOSText)) && 
                    (Helper.equals(androidUrl, val.androidUrl));
        }
    }

}
