package com.amazon.firecard.consumerapi.model.v1;

/**
 * Interface for API Output objects
 */
public interface Output {
    /*
     * Human readable string describing the outcome of the corresponding API call
     */
    String message();
}
