// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

/** Why an image could not reach the state requested for it. */
public class SicsError {
    public enum Type {
        DownloadError,
        OpenFileError,
        Other
    }

    public enum Cause {
        Network,
        FileSystem,
        Decode,
        Unknown
    }

    private final IFileIdentifier fileId;
    private final Type type;
    private final Cause cause;
    private final Throwable throwable;

    public SicsError(final IFileIdentifier fileId, final Type type, final Cause cause, final Throwable throwable) {
        this.fileId = fileId;
        this.type = type;
        this.cause = cause;
        this.throwable = throwable;
    }

    public IFileIdentifier getFileId() {
        return fileId;
    }

    public Type getErrorType() {
        return type;
    }

    public Cause getErrorCause() {
        return cause;
    }

    public Throwable getRelatedThrowable() {
        return throwable;
    }

    public String getDescription() {
        return type + "/" + cause + (throwable != null ? ": " + throwable : "");
    }

    @Override
    public String toString() {
        return "SicsError[" + fileId + ", " + getDescription() + "]";
    }
}
