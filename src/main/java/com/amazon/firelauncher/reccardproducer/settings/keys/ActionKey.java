/*
 * Supplies the fixed key string "action" through the Key interface.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

public final class ActionKey implements Key {

    @Override public String value() {
        return "action";
    }

}
