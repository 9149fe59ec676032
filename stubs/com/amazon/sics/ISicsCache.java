// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** The image cache. Requests made between startTransaction and commitTransaction are applied together. */
public interface ISicsCache {
    ISicsConfig getConfig();

    void registerObserver(ISicsObserver observer);

    void deregisterObserver(ISicsObserver observer);

    boolean startTransaction() throws SicsNotReadyException;

    boolean startTransaction(String transactionName) throws SicsNotReadyException;

    boolean commitTransaction() throws SicsNotReadyException, SicsTransactionException, SicsIllegalStateException;

    void cancelAllTransactions() throws SicsNotReadyException;

    ISicsImage get(IFileIdentifier fileIdentifier) throws SicsNotReadyException;

    Iterable<ISicsImage> query(SicsOperationProgress sicsOperationProgress, SicsImageState sicsImageState)
            throws SicsNotReadyException;

    Iterable<ISicsImage> query(SicsOperationProgress sicsOperationProgress, boolean isCsr) throws SicsNotReadyException;

    Iterable<ISicsImage> query(SicsQuery sicsQuery) throws SicsNotReadyException;

    void shutdown() throws SicsNotReadyException;

    boolean isShutdown();

    boolean isReady();

    void trimMemory() throws SicsNotReadyException;

    void evictAllAvailableAndTrim(SicsImageState sicsImageState) throws SicsNotReadyException;

    SicsMode getModeUsed();
}
