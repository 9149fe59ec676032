package com.amazon.firecard.producer.contract;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Maps producer IDs to the packages that own them.
 * <p>
 * A producer ID is normally the package name of its producer. Proxy producer packages may also use IDs that start
 * with their package name followed by {@code '.'} or {@code '-'}, e.g. {@code com.amazon.kindle.cms.card.producer.BOOKS}.
 */
public final class ProducerIdUtils {
    private static final List<String> PROXY_PRODUCER_PACKAGES = Collections.unmodifiableList(Arrays.asList(
            "com.amazon.firelauncher",
            "com.amazon.kindle.cms"));

    private ProducerIdUtils() {
    }

    /**
     * @param packageName a package name.
     * @return whether the package may produce cards under producer IDs other than its package name.
     */
    public static boolean isProxyProducerPackage(final String packageName) {
        return packageName != null && PROXY_PRODUCER_PACKAGES.contains(packageName);
    }

    /**
     * @param producerId a producer ID.
     * @return the package that owns the producer ID, or null for a null ID.
     */
    public static String packageForProducer(final String producerId) {
        if (producerId == null) {
            return null;
        }
        for (final String proxy : PROXY_PRODUCER_PACKAGES) {
            if (producerId.equals(proxy)) {
                return proxy;
            }
            if (producerId.startsWith(proxy) && producerId.length() > proxy.length()) {
                final char separator = producerId.charAt(proxy.length());
                if (separator == '.' || separator == '-') {
                    return proxy;
                }
            }
        }
        return producerId;
    }
}
