package com.amazon.firelauncher.sis;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.SharedObjectMapper;
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpResponse;
import com.amazon.firelauncher.cardproducer.utils.http.ResponseExtractionException;
import com.amazon.firelauncher.metrics.viewability.RetryPolicy;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Helper on making HTTP requests for calling SIS. It allows caller to specify retry policy. This class will manage making retries
 * internally with retry policy specified. If the response is unsuccessful or if any exception thrown when making the request,
 * it will post the request to the retry handler with the timeout calculated based on the retry policy. After retrying it will
 * notify the listener whether the request succeeded with the SisRequestCompleteCallback. It is caller's responsibility to
 * inspect whether the request failed or succeeded using the SisResponse that would be passed into the callback.
 */
public class SisHttpClient {
    private static final String TAG = FireLog.getTag(SisHttpClient.class);

    private final Context context;
    private final ObjectMapper objectMapper;
    private final Handler retryHandler;
    private final NetworkHelper networkHelper;

    /**
     * @param context Context
     * @param retryHandler Handler on which retries are scheduled
     */
    public SisHttpClient(final Context context, final Handler retryHandler) {
        this(context, new NetworkHelper(), retryHandler);
    }

    /**
     * Allows injecting the NetworkHelper.
     */
    /* package */ SisHttpClient(final Context context, final NetworkHelper networkHelper, final Handler retryHandler) {
        this.context = context;
        this.networkHelper = networkHelper;
        this.objectMapper = SharedObjectMapper.instance();
        this.retryHandler = retryHandler;
    }

    /**
     * Notifies the caller when a SIS request completes.
     */
    interface SisRequestCompleteCallback {
        /**
         * This callback will be called when the SIS request is complete
         * @param response Response of the SIS request call if the request gets a response.
         *                 null if an exception was thrown.
         * @param retryCount Number of retries on the request. 0 means no retry was made.
         * @param exception Exception thrown when making the request. null if not being thrown.
         */
        void onCompleted(SisResponse response, int retryCount, final Exception exception);
    }

    /**
     * Helper method that handles making HTTP request with the internal NetworkHelper.
     */
    public void makeSisRequest(final SisRequest sisRequest, final RetryPolicy retryPolicy, final SisRequestCompleteCallback callback, final String accountId) {
        final HttpRequest<String> httpRequest = sisRequest.getHttpRequest();
        final SisApiMethod method = sisRequest.getMethod();

        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Making SIS request: " + sisRequest);
        }

        // make request
        final SisResponse sisResponse;
        try {
            final HttpResponse<String> response;
            if (method.requireAuthenticatedConnection()) {
                // Methods that require an authenticated connection cannot be sent without an
                // account id.
                if (accountId == null) {
                    throw new IllegalArgumentException("Can't make sis call " + method.getMethodName() + " when accountId is null");
                }
                response = networkHelper.sendRequest(context, httpRequest, accountId);
            } else {
                response = networkHelper.sendRequest(context, httpRequest);
            }

            // Each method needs a case here. Any method without one throws and is handled like a
            // failed request.
            switch (method) {
                case UPDATE_DEVICE_INFO:
                case GENERATE_DID:
                    sisResponse = objectMapper.readValue(response.body, SisApiResponse.class);
                    break;
                case REGISTER_O_AUTH:
                    sisResponse = objectMapper.readValue(response.body, MauiApiResponse.class);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown method: " + method.getMethodName());
            }

            if (!sisResponse.isSuccessful()) {
                if (FireLog.isLoggable(TAG, Log.ERROR)) {
                    FireLog.e(TAG, "Unsuccessful SisResponse is generated for response " + response.body);
                }
                // Once no attempts remain, this falls through and the callback receives the
                // unsuccessful response with a null exception.
                if (retry(sisRequest, retryPolicy, callback, accountId)) {
                    return;
                }
            }

        } catch (Exception e) { // Catches any failure while making the request or parsing the response
            if (FireLog.isLoggable(TAG, Log.ERROR)) {
                FireLog.e(TAG, "Failed to make request " + sisRequest, e);
            }
            if (retry(sisRequest, retryPolicy, callback, accountId)) {
                return;
            }
            // The response is null only on this path, when the last attempt threw.
            callback.onCompleted(null, retryPolicy.getCurrentRetryCount(), e);
            return;
        }

        callback.onCompleted(sisResponse, retryPolicy.getCurrentRetryCount(), null);
    }

    /**
     * Schedule a task that calls this makeSisRequest with a SisRequestCompleteCallback callback.
     * Returns false if the retry policy has no attempt remaining.
     */
    private boolean retry(final SisRequest sisRequest, final RetryPolicy retryPolicy, final SisRequestCompleteCallback callback, final String accountId) {
        if (!retryPolicy.hasAttemptRemaining()) {
            return false;
        } else {
            // The delay is read before the count is incremented, so it is based on the number of
            // retries already made.
            final long delay = retryPolicy.getCurrentTimeout();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The retry count is bumped only when the scheduled retry actually runs. The
                    // count passed to the callback is therefore the number of retries made, and
                    // all attempts share this one policy object.
                    retryPolicy.incrementRetry();

                    if (FireLog.isLoggable(TAG, Log.INFO)) {
                        FireLog.i(TAG, String.format("Retrying sis request: %s attempt # %d", sisRequest, retryPolicy.getCurrentRetryCount()));
                    }

                    // Retries run on the retryHandler's thread, while the first attempt runs on
                    // the caller's thread. The callback may therefore fire on either one.
                    SisHttpClient.this.makeSisRequest(sisRequest, retryPolicy, callback, accountId);
                }
            };
            // Returning true means the callback is deferred until the retried attempt finishes.
            retryHandler.postDelayed(runnable, delay);
            return true;
        }
    }

    /**
     * Wrapper class for making http requests, which can be overridden for testing.
     */
    public static class NetworkHelper {
        /**
         * This field is static, so the override applies to every NetworkHelper, including injected
         * ones.
         */
        private static NetworkHelper networkHelperOverride;

        public static void setOverride(final NetworkHelper overrideNetworkHelper) {
            networkHelperOverride = overrideNetworkHelper;
        }

        /**
         * See HttpRequest.execute.
         */
        public HttpResponse<String> sendRequest(final Context context, final HttpRequest<String> httpRequest) throws IOException, ResponseExtractionException {
            // The override's own class must override both sendRequest methods. Otherwise this
            // delegation calls back into itself without end, because the static field is still
            // set.
            if (networkHelperOverride != null) {
                return networkHelperOverride.sendRequest(context, httpRequest);
            }
            return httpRequest.execute(context);
        }

        /**
         * See HttpRequest.executeWithAuthenticatedConnection.
         */
        public HttpResponse<String> sendRequest(final Context context, final HttpRequest<String> httpRequest, final String accountId)
                throws IOException, ResponseExtractionException {
            if (networkHelperOverride != null) {
                return networkHelperOverride.sendRequest(context, httpRequest, accountId);
            }
            return httpRequest.executeWithAuthenticatedConnection(context, accountId);
        }
    }
}
