/*
 * Holds a weblab's fixed description: its name, optional gate and description, default treatment
 * and treatment count. Callers start from builder(name), set only the properties they need, and
 * call build(). build() passes the builder's current values into the constructor, where the name
 * and default treatment are checked. create(name) is the shortcut that keeps every default, so the
 * weblab gets treatment C and a count of 2.
 */
package com.amazon.firelauncher.weblab;

import com.amazon.firecard.utility.weblab.Weblab;

import java.util.Objects;

/**
 * Basic implementation of the {@link Weblab} interface. Types can delegate their getter method implementations
 * here and use the Builder to configure properties as necessary.
 */
public final class SimpleWeblab implements Weblab {

    public static Weblab create(final String name) {
        // Equivalent to builder(name).build(), so a null name fails here with NullPointerException
        // thrown from the constructor.
        return builder(name).build();
    }

    public static Builder builder(final String name) {
        return new Builder(name);
    }

    private final String name;
    private final String gate;
    private final Treatment defaultTreatment;
    private final int treatmentCount;
    private final String description;

    private static final Treatment COMMON_DEFAULT_TREATMENT = Treatment.C;

    /**
     * Builder for SimpleWeblab.
     */
    public static final class Builder {

        private final String name;
        private String gate;
        private String description;
        private Treatment defaultTreatment = COMMON_DEFAULT_TREATMENT;
        /**
         * This count is never range-checked, so whatever value is set reaches getTreatmentCount
         * unchanged.
         */
        private int treatmentCount = 2;

        private Builder(final String name) {
            this.name = name;
        }

        public Builder withGate(final String gate) {
            this.gate = gate;
            return this;
        }

        public Builder withDescription(final String description) {
            this.description = description;
            return this;
        }

        public Builder withDefaultTreatment(final Treatment defaultTreatment) {
            this.defaultTreatment = defaultTreatment;
            return this;
        }

        public Builder withTreatmentCount(final int treatmentCount) {
            this.treatmentCount = treatmentCount;
            return this;
        }

        public Weblab build() {
            // Validation happens only now, so a null name or withDefaultTreatment(null) surfaces
            // as NullPointerException at build time rather than when the value is set.
            return new SimpleWeblab(this);
        }
    }

    private SimpleWeblab(final Builder builder) {
        this(builder.name, builder.gate, builder.defaultTreatment, builder.treatmentCount, builder.description);
    }

    /**
     * Package-private so code in the same package can create instances without the builder; gate
     * and description may be null.
     */
    SimpleWeblab(final String name, final String gate, final Treatment defaultTreatment, final int treatmentCount,
            final String description) {
        this.name = Objects.requireNonNull(name);
        this.gate = gate;
        this.defaultTreatment = Objects.requireNonNull(defaultTreatment);
        this.treatmentCount = treatmentCount;
        this.description = description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getGate() {
        return gate;
    }

    @Override
    public Treatment getDefaultTreatment() {
        return defaultTreatment;
    }

    @Override
    public int getTreatmentCount() {
        return treatmentCount;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
