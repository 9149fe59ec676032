package com.amazon.dee.web.coral.model.templates;

/**
 * A Template subtype carrying four String fields. All start null, and no setter checks its
 * argument, so null, empty or any other text is stored as given.
 */
public class HaloTemplate extends Template {

    /**
     * Seed for hashCode, computed once from a literal class name. Moving or renaming the class
     * leaves this value unchanged.
     */
    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.HaloTemplate");
    private String serializedDomainAttributes;
    private String intentType;
    private String domainType;
    private String hint;


    /**
     * Gets the serializedDomainAttributes.
     *
     * @return a serializedDomainAttributes
     */

    public String getSerializedDomainAttributes() {
        return this.serializedDomainAttributes;
    }


    /**
     * Sets the serializedDomainAttributes.
     *
     * @param serializedDomainAttributes  the serializedDomainAttributes to set
     */
    public void setSerializedDomainAttributes(String serializedDomainAttributes) {
        this.serializedDomainAttributes = serializedDomainAttributes;
    }

    /**
     * Gets the intentType.
     *
     * @return a intentType
     */
    public String getIntentType() {
        return this.intentType;
    }


    /**
     * Sets the intentType.
     *
     * @param intentType the intentType to set
     */
    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }


    /**
     * Gets the domainType.
     *
     * @return a domainType
     */
    public String getDomainType() {
        return this.domainType;
    }


    /**
     * Sets the domainType.
     *
     * @param domainType the domainType to set
     */
    public void setDomainType(String domainType) {
        this.domainType = domainType;
    }


    /**
     * Gets the hint.
     *
     * @return a hint
     */
    public String getHint() {
        return this.hint;
    }


    /**
     * Sets the hint.
     *
     * @param hint the hint to set
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public int hashCode() {
        // Combines the inherited Template hash, the class seed and every field. A field added to
        // equals must be added here too, or equal objects may hash differently.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), HaloTemplate.classNameHashCode, this.serializedDomainAttributes, this.intentType, this.domainType, this.hint);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // A null argument fails instanceof and returns false. Subclasses pass this check.
        if (!(obj instanceof HaloTemplate)) {
            return result;
        }
        HaloTemplate toCheck = ((HaloTemplate)obj);
        // The inherited Template state is compared first, and && stops at the first field that
        // differs.
        result =  (super.equals(obj) &&
                com.amazon.CoralAndroidClient.ClientBase.Helper.equals(serializedDomainAttributes, toCheck.serializedDomainAttributes)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(intentType, toCheck.intentType)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(domainType, toCheck.domainType)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(hint, toCheck.hint)
        );
        return result;
    }

}
