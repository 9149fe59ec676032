/*
 * Runs a batch of sync-cards HTTP requests in parallel for one account and blocks the calling
 * thread until all have finished. run wraps each request in an HttpRequestCallable, hands the
 * whole list to the thread pool with invokeAll, and then reads the futures back in request order.
 * Each callable turns its outcome into a ResponseHolder that carries either the HttpResponse or
 * the exception, so a failed request takes its place in the result list instead of aborting the
 * batch.
 */
package com.amazon.firecard.deviceclient.clients;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.consumerapi.model.v1.SyncCardsOutput;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.cardproducer.utils.http.HttpRequest;
import com.amazon.firelauncher.cardproducer.utils.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executes multiple requests asynchronously. Should be used only on background threads as it
 * waits for all the requests to finish before returning.
 */
public class MultiRequestExecutor {

    private static final String TAG = FireLog.getTag(MultiRequestExecutor.class);

    private final ExecutorService executorService;

    private final Context context;

    public MultiRequestExecutor(final Context context) {
        // The pool has one thread per available processor; with 4 processors, 4 requests run at
        // once and the rest wait in the pool's queue.
        this(Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()), context);
    }

    /**
     * Package-private so the pool can be supplied instead of the per-processor default.
     */
    MultiRequestExecutor(final ExecutorService executorService, final Context context) {
        this.executorService = executorService;
        this.context = context;
    }

    public List<ResponseHolder> run(
            final List<HttpRequest<HttpRequestFactory.Response<SyncCardsOutput>>> requests,
            final String accountId)
            throws InterruptedException, ExecutionException {
        final List<HttpRequestCallable> callables = new ArrayList<>(requests.size());
        // Pre-incremented, so names start at callable-1; three requests are named callable-1,
        // callable-2 and callable-3.
        int callableIndex = 0;
        for (HttpRequest<HttpRequestFactory.Response<SyncCardsOutput>> currentRequest : requests) {
            callables.add(
                    new HttpRequestCallable(currentRequest, context, accountId, ++callableIndex));
        }

        // wait for all of them
        final List<Future<ResponseHolder>> futures = executorService.invokeAll(callables);
        final List<ResponseHolder> result = new ArrayList<>(callables.size());
        // invokeAll returns its futures in the same order as the callables and only once every
        // task has completed, so index callIndex in futures matches the same index in requests,
        // which the timeout branch relies on.
        for (int callIndex = 0; callIndex < futures.size(); callIndex++) {
            final Future<ResponseHolder> currentFuture = futures.get(callIndex);
            try {
                // A task that threw outside its own catch surfaces here as ExecutionException and
                // ends run; InterruptedException from invokeAll or get also propagates to the
                // caller.
                result.add(currentFuture.get(10L, TimeUnit.SECONDS));
            } catch (TimeoutException t) {
                result.add(new ResponseHolder(requests.get(callIndex), t));
            }
        }
        return result;
    }

    static class HttpRequestCallable implements Callable<ResponseHolder> {
        private final HttpRequest<HttpRequestFactory.Response<SyncCardsOutput>> request;
        private final String name;
        private final Context context;
        private final String accountId;

        HttpRequestCallable(
                final HttpRequest<HttpRequestFactory.Response<SyncCardsOutput>> request,
                final Context context,
                final String accountId, int callableIndex) {
            this.request = request;
            this.context = context;
            this.accountId = accountId;
            this.name = "callable-" + callableIndex;
        }

        @Override
        public ResponseHolder call() {
            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, String.format("%s is running...", name));
            }

            HttpResponse<HttpRequestFactory.Response<SyncCardsOutput>> response;

            try {
                // Any exception from executing the request is captured in the holder, so one
                // failing request does not cause an ExecutionException for the whole batch.
                response = request.executeWithAuthenticatedConnection(context, accountId);
            } catch (Exception e) {
                return new ResponseHolder(request, e);
            }

            if (FireLog.isLoggable(TAG, Log.VERBOSE)) {
                FireLog.v(TAG, String.format("%s response = %s", name, response.toString()));
            }

            return new ResponseHolder(request, response);
        }
    }

    /**
     * Pairs a request with its outcome; the two constructors set either response or exception and
     * leave the other null.
     */
    static class ResponseHolder {

        private final HttpRequest<HttpRequestFactory.Response<SyncCardsOutput>> request;

        private final HttpResponse<HttpRequestFactory.Response<SyncCardsOutput>> response;

        private final Exception exception;

        ResponseHolder(
                final HttpRequest<HttpRequestFactory.Response<SyncCardsOutput>> request,
                final Exception exception) {
            this.request = request;
            this.response = null;
            this.exception = exception;
        }

        ResponseHolder(final HttpRequest<HttpRequestFactory.Response<SyncCardsOutput>> request,
                final HttpResponse<HttpRequestFactory.Response<SyncCardsOutput>> response) {
            this.request = request;
            this.response = response;
            this.exception = null;
        }
    }
}
