package com.amazon.firecard;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A card's caching policy.
 */
public class CachingPolicy {
    private long ttl;
    private Map<String, String> invalidationContexts;

    @SuppressWarnings("unused")
    private CachingPolicy() {
    }

    /**
     * The builder's map is stored as is, not copied, so contexts added later through the same
     * builder also show up in this policy.
     */
    CachingPolicy(Builder builder) {
        this.ttl = builder.ttl;
        this.invalidationContexts = builder.invalidationContexts;
    }

    public long getTtl() {
        return ttl;
    }

    public Map<String, String> getInvalidationContexts() {
        // Null when no context was ever added. Otherwise this is the stored map itself, not a
        // copy.
        return invalidationContexts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CachingPolicy)) return false;
        CachingPolicy that = (CachingPolicy) o;
        // A policy with no contexts (null map) is not equal to one built with an empty map.
        return ttl == that.ttl &&
                Objects.equals(invalidationContexts, that.invalidationContexts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ttl, invalidationContexts);
    }

    /**
     * Builder for the {@link CachingPolicy} class
     */
    public static final class Builder {
        private long ttl;
        private Map<String, String> invalidationContexts;

        /**
         * Creates a builder with the given time-to-live
         *
         * @param ttl time-to-live
         */
        public Builder(long ttl) {
            this.ttl = ttl;
        }

        /**
         * Add an invalidation context.
         * @param key context key
         * @param value context value
         * @return this builder, including the added context
         */
        public Builder withInvalidationContext(String key, String value) {
            if (this.invalidationContexts == null) {
                this.invalidationContexts = new HashMap<>();
            }
            this.invalidationContexts.put(key, value);
            return this;
        }

        /**
         * Add contexts from a {@link Map}
         *
         * @param map the map containing the contexts
         * @return this builder, including the added contexts.
         */
        public Builder withInvalidationContexts(Map<String, String> map) {
            // A null map adds nothing and does not create the map, so a policy can still end up
            // with null contexts.
            if (map == null) {
                return this;
            }
            if (invalidationContexts == null) {
                invalidationContexts = new HashMap<>();
            }
            this.invalidationContexts.putAll(map);
            return this;
        }

        public CachingPolicy build() {
            return new CachingPolicy(this);
        }
    }
}
