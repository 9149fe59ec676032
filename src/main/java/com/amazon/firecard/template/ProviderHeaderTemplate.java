/*
 * Holds a header template of image items tagged with one Provider constant. The Builder requires
 * the provider as a constructor argument alongside the id, items and header. The template takes
 * the constant directly on both construction paths, and equals and hashCode add it to the base
 * comparison.
 */
package com.amazon.firecard.template;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * Images with a header that names their video provider.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class ProviderHeaderTemplate extends BaseHeaderTemplate<ImageItem> {

    /**
     * The video provider named in the header.
     */
    public enum Provider {
        PRIME,
        FREEVEE,
        FTV_CHANNELS
    }

    private Provider provider;

    protected ProviderHeaderTemplate() {
    }

    ProviderHeaderTemplate(Builder builder) {
        super(builder);
        // Enum constants are singletons, so no CopyUtils.copy is needed. A null provider passed to
        // the builder is kept as null.
        this.provider = builder.provider;
    }

    ProviderHeaderTemplate(ProviderHeaderTemplate template) {
        super(template);
        this.provider = template.provider;
    }

    @Override
    public Template copy() {
        return new ProviderHeaderTemplate(this);
    }

    @Override
    public List<? extends ImageItem> getImages() {
        return getItems();
    }

    public Provider getProvider() {
        return provider;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        ProviderHeaderTemplate that = (ProviderHeaderTemplate) obj;
        return Objects.equals(provider, that.provider);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Objects.hashCode gives 0 for a null provider, which matches equals, where two null
        // providers compare equal.
        result = 31 * result + Objects.hashCode(provider);
        return result;
    }

    public abstract static class Builder<T extends BaseHeaderTemplate, B extends BaseHeaderTemplate.Builder>
            extends BaseHeaderTemplate.Builder<T, ImageItem, B> {

        private final Provider provider;

        public Builder(int templateId, List<ImageItem> items, TextItem header, Provider provider) {
            super(templateId, items, header);
            this.provider = provider;
        }
    }
}
