/*
 * Forwards each ISicsCache call unchanged to one cache fixed at construction, so a subclass can
 * override only the calls it wants to change and inherit plain delegation for the rest. The
 * wrapped reference is the only state. The class also implements ClearableCache, and clearCache
 * reaches the wrapped cache only when that cache is itself a ClearableCache.
 */
package com.amazon.firelauncher.images.sics.wrapper;

import com.amazon.firelauncher.images.ClearableCache;
import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsConfig;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.ISicsObserver;
import com.amazon.sics.SicsIllegalStateException;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsMode;
import com.amazon.sics.SicsNotReadyException;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.sics.SicsQuery;
import com.amazon.sics.SicsTransactionException;

import java.util.Objects;

/**
 * Wrapper class around {@link com.amazon.sics.ISicsCache}.
 * <p>
 * Allows subclasses to overwrite the Sics methods that they'd like to override.
 */
public class SicsCacheWrapper implements ISicsCache, ClearableCache {

    /**
     * The delegate for every call; final and checked non-null in the constructor, so the
     * forwarding methods call it without a null check.
     */
    private final ISicsCache wrappedCache;

    public SicsCacheWrapper(final ISicsCache iSicsCache) {
        // Rejecting null here raises a NullPointerException with a clear message at construction,
        // not later on the first forwarded call.
        Objects.requireNonNull(iSicsCache, "Cannot wrap a null ISicsCache");
        wrappedCache = iSicsCache;
    }

    @Override
    public ISicsConfig getConfig() {
        return wrappedCache.getConfig();
    }

    @Override
    public void registerObserver(final ISicsObserver observer) {
        wrappedCache.registerObserver(observer);
    }

    @Override
    public void deregisterObserver(final ISicsObserver observer) {
        wrappedCache.deregisterObserver(observer);
    }

    /**
     * Both startTransaction overloads return the wrapped cache's result as is; a subclass that
     * starts its own transactions gets the same success flag.
     */
    @Override
    public boolean startTransaction() throws SicsNotReadyException {
        return wrappedCache.startTransaction();
    }

    @Override
    public boolean startTransaction(final String transactionName) throws SicsNotReadyException {
        return wrappedCache.startTransaction(transactionName);
    }

    /**
     * The three checked exceptions from the wrapped commit propagate unchanged to the caller.
     */
    @Override
    public boolean commitTransaction() throws SicsNotReadyException, SicsTransactionException, SicsIllegalStateException {
        return wrappedCache.commitTransaction();
    }
    @Override
    public void cancelAllTransactions() throws SicsNotReadyException {
        wrappedCache.cancelAllTransactions();
    }

    @Override
    public ISicsImage get(final IFileIdentifier fileIdentifier) throws SicsNotReadyException {
        return wrappedCache.get(fileIdentifier);
    }

    /**
     * All three query overloads pass straight to the matching overload on the wrapped cache and
     * return its Iterable without copying or filtering it.
     */
    @Override
    public Iterable<ISicsImage> query(final SicsOperationProgress sicsOperationProgress,
                                      final SicsImageState sicsImageState) throws SicsNotReadyException {
        return wrappedCache.query(sicsOperationProgress, sicsImageState);
    }

    @Override
    public Iterable<ISicsImage> query(final SicsOperationProgress sicsOperationProgress,
                                      final boolean isCsr) throws SicsNotReadyException {
        return wrappedCache.query(sicsOperationProgress, isCsr);
    }

    @Override
    public Iterable<ISicsImage> query(final SicsQuery sicsQuery) throws SicsNotReadyException {
        return wrappedCache.query(sicsQuery);
    }

    @Override
    public void shutdown() throws SicsNotReadyException {
        wrappedCache.shutdown();
    }

    @Override
    public boolean isShutdown() {
        return wrappedCache.isShutdown();
    }

    @Override
    public boolean isReady() {
        return wrappedCache.isReady();
    }

    @Override
    public void trimMemory() throws SicsNotReadyException {
        wrappedCache.trimMemory();
    }

    @Override
    public void evictAllAvailableAndTrim(final SicsImageState sicsImageState) throws SicsNotReadyException {
        wrappedCache.evictAllAvailableAndTrim(sicsImageState);
    }

    @Override
    public SicsMode getModeUsed() {
        return wrappedCache.getModeUsed();
    }

    @Override
    public void clearCache() {
        // When the wrapped cache is not a ClearableCache, this method does nothing. When it is,
        // for example another SicsCacheWrapper, the call passes down the chain of wrappers.
        if (wrappedCache instanceof ClearableCache) {
            ((ClearableCache) wrappedCache).clearCache();
        }
    }
}
