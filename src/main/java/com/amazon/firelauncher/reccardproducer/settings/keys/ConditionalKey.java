/*
 * Builds a key whose string comes from one of two keys, with a Condition choosing between them
 * each time value() is called.
 */
package com.amazon.firelauncher.reccardproducer.settings.keys;

import com.amazon.firelauncher.reccardproducer.settings.conditions.Condition;
import com.amazon.firelauncher.reccardproducer.settings.conditions.Conditional;
import com.amazon.firelauncher.reccardproducer.settings.conditions.If;

public final class ConditionalKey implements Key {
    private final Conditional<Key> conditional;

    public ConditionalKey(Condition condition, Key keyIfTrue, Key keyIfFalse) {
        this(new If<Key>(condition, keyIfTrue, keyIfFalse));
    }

    public ConditionalKey(Conditional<Key> conditional) {
        this.conditional = conditional;
    }

    @Override public String value() {
        // Two lookups happen here: the Conditional first picks a Key, then that Key's own value()
        // gives the string, so any wrapping on the chosen key still applies.
        return conditional.value().value();
    }

}
