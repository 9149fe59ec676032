package com.amazon.firecard.deviceagent.utils;

/**
 * Holds constants needed by the Card Service
 */
public class CardDeviceAgentConstants {
    /**
     * Action sent to registered services to notify them that the PinochleDeviceAgent's version
     * has upgraded/changed and write existing objects back to PinochleDeviceAgent if needed
     */
    public static final String CDA_UPGRADE_ACTION = "com.amazon.pinochle.deviceagent.action.VERSION_UPGRADE";

    /**
     * Every member is a static constant, so no instance is ever needed and the private constructor
     * is the only one.
     */
    private CardDeviceAgentConstants() {
        // empty constructor to prevent class from being instantiated.
    }
}
