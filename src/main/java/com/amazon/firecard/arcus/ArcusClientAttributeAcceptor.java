package com.amazon.firecard.arcus;

import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes;

import java.util.Collection;

/**
 * Wrapper around AWS attributes for type safety
 */
/* package */ final class ArcusClientAttributeAcceptor implements ArcusAttributeAcceptor {
    private final Attributes attributes;

    /**
     * Applies attributes to the given client.
     * @param arcusAttributes collection of attributes to apply
     * @param client The client to apply the attributes to.
     */
    static void apply(Collection<ArcusAttribute<?>> arcusAttributes, AwsArcusClient client) {
        // A null collection applies nothing and never opens the client's attributes.
        if (arcusAttributes == null) { return; }
        ArcusClientAttributeAcceptor acceptor = new ArcusClientAttributeAcceptor(client);
        for (ArcusAttribute<?> attr : arcusAttributes) {
            // Every attribute is written into the single Attributes object opened once per apply
            // call.
            attr.apply(acceptor);
        }
    }

    private ArcusClientAttributeAcceptor(AwsArcusClient client) {
        // Captures the client's attribute store once, and every put writes into it.
        this.attributes = client.openAttributes();
    }

    @Override
    public void putDouble(String key, Double value) {
        attributes.addAttribute(key, value);
    }

    @Override
    public void putString(String key, String value) {
        attributes.addAttribute(key, value);
    }

    @Override
    public void putBoolean(String key, Boolean value) {
        attributes.addAttribute(key, value);
    }
}
