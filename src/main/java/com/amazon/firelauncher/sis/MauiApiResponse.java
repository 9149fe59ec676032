/*
 * Jackson builds this immutable response from the JSON keys named in SisConstants and ignores
 * unknown keys. At construction the numeric code is mapped onto MauiResponseCode, whose values
 * carry matching HttpURLConnection status numbers. isSuccessful is true only for SUCCESS.
 */
package com.amazon.firelauncher.sis;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.HttpURLConnection;

/**
 * Response returned by Maui.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MauiApiResponse implements SisResponse {
    private final String message;
    private final MauiResponseCode responseCode;
    /**
     * status and message are used only by toString, and no getter exposes them.
     */
    private final String status;

    @JsonCreator
    public MauiApiResponse(
            @JsonProperty(SisConstants.MESSAGE_KEY) final String message,
            @JsonProperty(SisConstants.MAUI_RESPONSE_CODE_KEY) final int responseCode,
            @JsonProperty(SisConstants.STATUS_KEY) final String status
    ) {
        this.message = message;
        // A number not in the enum, such as 404, maps to null. isSuccessful is then false and
        // getResponseCode returns null.
        this.responseCode = MauiResponseCode.fromStatus(responseCode);
        this.status = status;
    }

    @Override
    public boolean isSuccessful() {
        return responseCode == MauiResponseCode.SUCCESS;
    }

    @Override
    public ResponseCode getResponseCode() {
        return responseCode;
    }

    @Override
    public String toString() {
        return "MauiResponse{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", responseCode=" + responseCode +
                '}';
    }

    public enum MauiResponseCode implements ResponseCode {
        SUCCESS(HttpURLConnection.HTTP_OK),
        INVALID_INPUT(HttpURLConnection.HTTP_BAD_REQUEST),
        MAUI_ERROR(HttpURLConnection.HTTP_FORBIDDEN),
        INTERNAL_ERROR(HttpURLConnection.HTTP_INTERNAL_ERROR),
        TIME_OUT(HttpURLConnection.HTTP_UNAVAILABLE);

        private final int responseCode;

        MauiResponseCode(final int statusCode) {
            this.responseCode = statusCode;
        }

        @Override
        public int getNumericResponseCode() {
            return responseCode;
        }

        /**
         * Scans the five constants in order. For example, 503 yields TIME_OUT, and any unlisted
         * number yields null.
         */
        public static MauiResponseCode fromStatus(final int statusCode) {
            for (final MauiResponseCode code: values()) {
                if (code.getNumericResponseCode() == statusCode) {
                    return code;
                }
            }
            return null;
        }
    }
}
