/*
 * Holds one local user's identifier and two attributes, all set at construction. It reports
 * whether the user is registered and whether the device's secure setting marks demo mode. Equality
 * depends on the identifier alone.
 */
package com.amazon.firelauncher.cardproducer.utils.account;

import android.content.Context;
import android.provider.Settings;

import com.amazon.firecard.utility.RuntimeUtils;

/**
 * A class that represents a local user.
 */
public class UserInfo {

    public static final String DEMO_MODE_SETTING = "retail_demo_mode";

    private volatile String pfm;
    private volatile String cor;
    private final String directedId;
    private final String toStringRet;

    public UserInfo(String pfm,
                    String cor,
                    String directedId) {
        this.pfm = pfm;
        this.cor = cor;
        this.directedId = directedId;
        // Built once so toString never re-formats; a null directedId gives the text (DID: null)
        // before it is obscured.
        toStringRet = RuntimeUtils.obscure(String.format("(DID: %s)", directedId));
    }

    public boolean isRegisteredUser() {
        return directedId != null;
    }

    public boolean isDemoModeUser(final Context context) {
        // Reads the secure setting with default 0, so a missing setting or any value other than
        // exactly 1 gives false; no instance field is used.
        return Settings.Secure.getInt(context.getContentResolver(), DEMO_MODE_SETTING, 0) == 1;
    }

    public String getDirectedId() {
        return directedId;
    }

    public String getPfm() { return pfm; }

    public String getCor() { return cor; }

    @Override
    public String toString() {
        return toStringRet;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj instanceof UserInfo) {
            UserInfo rhs = (UserInfo)obj;
            // pfm and cor are ignored, and a null identifier on the argument never matches, even
            // against the same object.
            if (rhs.directedId != null && rhs.directedId.equals(this.directedId)) {
                ret = true;
            }
        }
        return ret;
    }
}
