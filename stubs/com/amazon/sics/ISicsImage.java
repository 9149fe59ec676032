// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

import android.graphics.drawable.Drawable;

/** A handle on one image of the cache. */
public interface ISicsImage {
    IFileIdentifier getFileIdentifier();

    boolean isValid();

    void registerObserver(ISicsObserver observer);

    void deregisterObserver(ISicsObserver observer);

    void requestImageState(SicsImageState sicsImageState) throws SicsTransactionException;

    /** Returns null for {@link SicsOperationProgress#Pending} when nothing is pending. */
    SicsImageState getImageState(SicsOperationProgress sicsOperationProgress);

    void requestCsr(boolean isCsr) throws SicsTransactionException;

    boolean getCsr(SicsOperationProgress sicsOperationProgress);

    void requestPriority(long priority) throws SicsTransactionException;

    long getPriority(SicsOperationProgress sicsOperationProgress);

    void setUserObject(Object o);

    Object getUserObject();

    /** The decoded image while it is {@link SicsImageState#Available}, otherwise null. */
    Drawable getDrawable();

    void release() throws SicsIllegalStateException;
}
