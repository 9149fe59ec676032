// Stand-in for the sign-in library's JavaScript-bridge promise: keeps the first outcome that the
// identity code settles it with.
package com.amazon.identity.mobi.common.javascript;

public class Promise {
    private boolean settled;
    private Object value;
    private String rejectionMessage;
    private Throwable rejectionCause;

    public synchronized void resolve(final Object result) {
        if (settled) {
            return;
        }
        settled = true;
        value = result;
    }

    public synchronized void reject(final String message, final Throwable cause) {
        if (settled) {
            return;
        }
        settled = true;
        rejectionMessage = message;
        rejectionCause = cause;
    }
}
