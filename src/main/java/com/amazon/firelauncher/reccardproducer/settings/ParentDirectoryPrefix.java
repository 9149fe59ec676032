/*
 * Joins a prefix and a file into one slash-separated path, with both resolved lazily from Value
 * instances, so either side can itself be another ParentDirectoryPrefix; the String-taking
 * constructors wrap their arguments in FixedValue and all delegate to the two-Value constructor.
 */
package com.amazon.firelauncher.reccardproducer.settings;

import com.amazon.firelauncher.reccardproducer.settings.values.DecoratedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.FixedValue;
import com.amazon.firelauncher.reccardproducer.settings.values.Value;

public final class ParentDirectoryPrefix extends DecoratedValue<String> {
    private final Value<String> prefix;

    public ParentDirectoryPrefix(
        final String prefix,
        final String value
    ) {
        this(new FixedValue<String>(prefix), new FixedValue<String>(value));
    }

    public ParentDirectoryPrefix(
        final Value<String> prefix,
        final String file
    ) {
        this(prefix, new FixedValue<String>(file));
    }

    public ParentDirectoryPrefix(
        final String prefix,
        final Value<String> file
    ) {
        this(new FixedValue<String>(prefix), file);
    }

    public ParentDirectoryPrefix(
        final Value<String> prefix,
        final Value<String> file
    ) {
        super(file);
        this.prefix = prefix;
    }

    @Override
    public String value() throws Exception {
        // For example, prefix "cfg" and file "tv/settings.json" give "cfg/tv/settings.json";
        // nested prefixes resolve inside out, and an exception from either value propagates.
        return String.format("%s/%s", prefix.value(), super.value());
    }

}
