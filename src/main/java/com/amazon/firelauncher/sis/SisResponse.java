/*
 * Result of a SIS call: whether it succeeded and its numeric response code.
 */
package com.amazon.firelauncher.sis;

public interface SisResponse {
    boolean isSuccessful();
    ResponseCode getResponseCode();

    interface ResponseCode {
        int getNumericResponseCode();
    }
}
