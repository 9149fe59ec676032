package com.amazon.firelauncher.reccardproducer.settings;

/**
 * Base class for a {@link SafeSetting} built by wrapping another {@link SafeSetting} and narrowing down
 * on type. Use this when you are interested in only a narrow subset of the functionality of the
 * setting you are wrapping.
 */
abstract class DecoratedSafeSetting<T> implements SafeSetting<T> {
    private final SafeSetting<T> setting;

    /**
     * Pure delegation: key and value come from the wrapped setting unless a subclass overrides
     * them.
     */
    public DecoratedSafeSetting(final SafeSetting<T> setting) {
        this.setting = setting;
    }

    @Override
    public String key() {
        return setting.key();
    }

    @Override
    public T value() {
        return setting.value();
    }
}
