package com.amazon.firecard.consumerapi.model.v2;

/**
 * Constants defining the required connection status of the associated card
 */
public final class RequiredConnectionStatus {

    /** Constant defining required ONLINE status */
    public static final String ONLINE = "Online";
    /** Constant defining required OFFLINE status */
    public static final String OFFLINE = "Offline";
    /** Constant defining required ONLINE_OR_OFFLINE status */
    public static final String ONLINE_OR_OFFLINE = "OnlineOrOffline";

    /**
     * This class holds only string constants, and the private constructor keeps it from being
     * instantiated.
     */
    private RequiredConnectionStatus() {

    }

}
