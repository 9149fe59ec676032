/*
 * Jackson builds this immutable SIS reply from the adId, msg and rcode keys, ignoring other keys,
 * and maps the rcode number to SisResponseCode at construction. Unlike MauiApiResponse, the codes
 * here are small numbers rather than HTTP statuses, and the reply carries an ad id that getAdId
 * exposes.
 */
package com.amazon.firelauncher.sis;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response returned by SIS endpoints.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SisApiResponse implements SisResponse {
    private final String adId;
    private final String message;
    private final SisResponseCode responseCode;

    @JsonCreator
    public SisApiResponse(
            @JsonProperty(SisConstants.AD_ID_KEY) final String adId,
            @JsonProperty(SisConstants.MESSAGE_KEY) final String message,
            @JsonProperty(SisConstants.SIS_RESPONSE_CODE_KEY) final int responseCode
    ) {
        this.adId = adId;
        this.message = message;
        // An rcode other than 1, 101 or 102 maps to null, which leaves isSuccessful false and
        // getResponseCode null. For example, 103 reads as neither success nor a known error.
        this.responseCode = SisResponseCode.fromStatus(responseCode);
    }

    public String getAdId() {
        return adId;
    }

    @Override
    public boolean isSuccessful() {
        return responseCode == SisResponseCode.SUCCESS;
    }

    @Override
    public ResponseCode getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "SisResponse{" +
                "adId='" + adId + '\'' +
                ", message='" + message + '\'' +
                ", responseCode=" + responseCode +
                '}';
    }

    public enum SisResponseCode implements ResponseCode {
        SUCCESS(1),
        ERROR_PARAMETERS_MISSING(101),
        ERROR_INTERNAL_FAILURE(102);

        private final int responseCode;

        SisResponseCode(final int statusCode) {
            this.responseCode = statusCode;
        }

        @Override
        public int getNumericResponseCode() {
            return responseCode;
        }

        /**
         * Returns the first constant whose number matches. The numbers are distinct, so at most
         * one can match.
         */
        public static SisResponseCode fromStatus(final int statusCode) {
            for (final SisResponseCode code: values()) {
                if (code.getNumericResponseCode() == statusCode) {
                    return code;
                }
            }
            return null;
        }
    }
}
