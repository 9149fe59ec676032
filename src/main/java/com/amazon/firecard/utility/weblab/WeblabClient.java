package com.amazon.firecard.utility.weblab;

/**
 * An application that holds the app's {@link WeblabController}.
 */
public interface WeblabClient {

    WeblabController getWeblabController();
}
