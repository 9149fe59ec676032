package com.amazon.firecard.arcus;

import java.util.Objects;

/**
 * Attributes correspond to segments in the client configuration.
 *
 * You specify the attributes when you create your Configuration. Your AWS Mobile Client SDK uses them to select and send the correct configuration to your app.
 *
 * For example, you might create a segment that delivers white text to the app while you’re testing the segment in a QA environment,
 * then create another segment that delivers black text in the production environment.
 */
public abstract class ArcusAttribute<T> {
    protected final String key;

    protected ArcusAttribute(String key) {
        this.key = key;
    }

    /**
     * Each typed subclass routes its value to the matching put method of the acceptor.
     */
    public abstract static class BooleanAttribute extends ArcusAttribute<Boolean> {
        public BooleanAttribute(String key) {
            super(key);
        }

        @Override
        protected void apply(ArcusAttributeAcceptor visitor) {
            visitor.putBoolean(key, get());
        }
    }

    public abstract static class StringAttribute extends ArcusAttribute<String> {
        public StringAttribute(String key) {
            super(key);
        }

        @Override
        protected void apply(ArcusAttributeAcceptor visitor) {
            visitor.putString(key, get());
        }
    }

    public abstract static class DoubleAttribute extends ArcusAttribute<Double> {
        public DoubleAttribute(String key) {
            super(key);
        }

        @Override
        protected void apply(ArcusAttributeAcceptor visitor) {
            visitor.putDouble(key, get());
        }
    }

    /**
     * @return the attribute value
     */
    public abstract T get();

    /**
     * Double dispatch: the subclass picks the typed put call, so acceptors never need to cast
     * values.
     */
    protected abstract void apply(ArcusAttributeAcceptor visitor);

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ArcusAttribute)) {
            return false;
        } else {
            // Any two attributes with the same key and an equal current value are equal, even when
            // their subclasses differ.
            ArcusAttribute<?> other = (ArcusAttribute<?>) obj;
            return Objects.equals(key, other.key) && Objects.equals(this.get(), other.get());
        }
    }

    @Override
    public int hashCode() {
        // Uses the current get() value, so an attribute whose value changes also changes its hash.
        return Objects.hash(key, get());
    }

    @Override
    public String toString() {
        // Formats as "key=value", and as "key=null" when get() returns null.
        return key + '=' + Objects.toString(get());
    }
}
