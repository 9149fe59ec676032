package com.amazon.firelauncher.reccardproducer.arcus;

/**
 * Rules Interface
 */
public interface Rules {
    /**
     * Checks if the registry rules associated with the Parameters Interface is true
     * or false.
     *
     * @return Registry Rules' set value: true or false.
     */
    boolean evaluate() throws Exception;
}
