package com.amazon.firecard.deviceclient.state;

import android.content.Context;

import com.amazon.firecard.utility.account.AccountUtils;
import com.amazon.firecard.utility.account.MapAccess;

/**
 * Class that uses MAP to provide information about the user account.
 */
public class MapAccountInfo implements AccountInfo {

    /**
     * Singleton
     */
    private static MapAccountInfo instance;

    private final MapAccess mapAccess;

    MapAccountInfo(final Context context) {
        this(AccountUtils.getMapAccess(context));
    }

    /**
     * Singleton under the class lock; the Context from later calls is ignored.
     */
    public static synchronized MapAccountInfo getInstance(final Context context) {
        if(instance == null) {
            instance = new MapAccountInfo(context);
        }
        return instance;
    }

    /**
     * @param mapAccess MAP access used to read account information
     */
    MapAccountInfo(final MapAccess mapAccess) {
        this.mapAccess = mapAccess;
    }

    /**
     * {@inheritDoc}
     * Returns null if no user is signed in on the device.
     */
    @Override
    public String getAccount() {
        return mapAccess.getAccount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isRegistered() {
        // Registered means only that getAccount() returned a non-null name.
        return getAccount() != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCor() throws Exception {
        return getAttribute("COR");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPfm() throws Exception {
        return getAttribute("PFM");
    }

    /**
     * Get an account attribute from MAP. First peeks at the attribute and
     * only makes the call to get if peek was null.
     *
     * @param attributeKey attribute key
     * @return attribute value
     * @throws Exception
     */
    private String getAttribute(final String attributeKey) throws Exception {
        // A null peeked value falls through to the fetching call. getAccount() is read separately
        // for each call, and a null account is passed on unchanged.
        String peeked = mapAccess.peekAttribute(getAccount(), attributeKey);
        return peeked == null ? mapAccess.getAttribute(getAccount(), attributeKey).get() : peeked;
    }
}
