// Stand-in for the SICS image cache library (com.amazon.sics), written from the launcher's calls.
package com.amazon.sics;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

/** Creates {@link IFileIdentifier}s. */
public final class FileIdentifiers {
    private FileIdentifiers() {
    }

    /**
     * @param filename a remote url, a url of a registered scheme, or a local path
     * @param version  a version of the image; a new version is a new image
     */
    public static IFileIdentifier valueOf(final String filename, final long version) {
        return new FileId(Objects.requireNonNull(filename, "filename"), version);
    }

    /**
     * @param filename a remote url, a url of a registered scheme, or a local path, at version 0
     * @return null when the filename is null or empty
     */
    public static IFileIdentifier valueOf(final String filename) {
        return (filename == null || filename.isEmpty()) ? null : valueOf(filename, 0L);
    }

    private static final class FileId implements IFileIdentifier {
        private final String filename;
        private final long version;
        private String dlFilename;

        FileId(final String filename, final long version) {
            this.filename = filename;
            this.version = version;
        }

        @Override
        public String getFilename() {
            return filename;
        }

        /** Depends on the filename only, so a download is found again under any version. */
        @Override
        public synchronized String getDlFilename() {
            if (dlFilename == null) {
                try {
                    final byte[] digest = MessageDigest.getInstance("SHA-1")
                            .digest(filename.getBytes(StandardCharsets.UTF_8));
                    final StringBuilder sb = new StringBuilder(digest.length * 2);
                    for (byte b : digest) {
                        sb.append(String.format("%02x", b));
                    }
                    dlFilename = sb.toString();
                } catch (NoSuchAlgorithmException e) {
                    dlFilename = Integer.toHexString(filename.hashCode());
                }
            }
            return dlFilename;
        }

        @Override
        public boolean isLocal() {
            return filename.startsWith("/") || filename.startsWith("file://");
        }

        long getVersion() {
            return version;
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof FileId)) {
                return false;
            }
            final FileId other = (FileId) o;
            return version == other.version && filename.equals(other.filename);
        }

        @Override
        public int hashCode() {
            return filename.hashCode() * 31 + (int) (version ^ (version >>> 32));
        }

        @Override
        public String toString() {
            return filename + "@" + version;
        }
    }
}
