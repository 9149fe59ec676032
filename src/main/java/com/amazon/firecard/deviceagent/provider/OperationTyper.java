package com.amazon.firecard.deviceagent.provider;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.os.Build;

import com.amazon.firecard.cda.contract.CardContentValueUtils;
import com.amazon.firecard.utility.FireLog;

abstract class OperationTyper {
    private static final String TAG = FireLog.getTag(OperationTyper.class);
    /**
     * One shared empty array, because resolving the values never needs a real back reference.
     */
    private static final ContentProviderResult[] NO_BACK_REFS = new ContentProviderResult[0];

    /**
     * @return new instance of type-checker for a specific platform that is used to determine if the given operation
     * is an insert or delete.
     */
    static OperationTyper getOperationTyper() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // ContentProviderOperation.isInsert and isDelete exist only from API 23 (M). Older
        // platforms fall back to checking the values.
        if (sdkVersion >= Build.VERSION_CODES.M) {
            return new FosSixTyper();
        }
        return new FosFiveTyper();
    }

    /**
     * The private constructor limits subclasses to the nested typers.
     */
    private OperationTyper() {
    }

    abstract public boolean isDelete(ContentProviderOperation operation);

    abstract public boolean isInsert(ContentProviderOperation operation);

    private static class FosFiveTyper extends OperationTyper {

        private FosFiveTyper() {
            super();
        }

        @Override
        public boolean isDelete(final ContentProviderOperation operation) {
            // Any operation without an instance id counts as a delete, including operations that
            // have no values. Here isDelete is always the exact opposite of isInsert.
            return !hasInstanceId(operation);
        }

        @Override
        public boolean isInsert(final ContentProviderOperation operation) {
            return hasInstanceId(operation);
        }

        /**
         * Checks if the given operation has an instance id (required for insert operation). This is a workaround for
         * {@link ContentProviderOperation#isInsert} which is not available before API 23.
         */
        private boolean hasInstanceId(final ContentProviderOperation operation) {
            // the back-reference array is required but it is not used - so passing no back references is fine as
            // there is no possibility to have other values except the card value contents
            final ContentValues contentValue = operation.resolveValueBackReferences(NO_BACK_REFS,
                    0 /*back-reference index*/);
            // An operation with no values is not an insert, and so it counts as a delete.
            if (contentValue == null) {
                return false;
            }

            try {
                // The returned value is discarded. Only whether the lookup throws
                // NullPointerException decides the answer.
                CardContentValueUtils.getInstanceId(contentValue);
                return true;
            } catch (NullPointerException ignore) {
                return false;
            }
        }

    }

    private static class FosSixTyper extends OperationTyper {
        public FosSixTyper() {
            super();
        }

        @Override
        @SuppressLint("NewApi")
        public boolean isDelete(final ContentProviderOperation operation) {
            return operation.isDelete();
        }

        @Override
        @SuppressLint("NewApi")
        public boolean isInsert(final ContentProviderOperation operation) {
            return operation.isInsert();
        }

    }
}
