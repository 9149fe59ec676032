package com.amazon.firecard.consumerapi.model.v2;

/**
 * Constants defining the filter types.
 */
public final class FilterType {

    /** Constant defining Reductive FilterType */
    public static final String REDUCTIVE = "Reductive";
    /** Constant defining Generative FilterType */
    public static final String GENERATIVE = "Generative";
    /** Constant defining NotApplicable FilterType */
    public static final String NOT_APPLICABLE = "NotApplicable";

    /**
     * This class holds only string constants, and the private constructor keeps it from being
     * instantiated.
     */
    private FilterType() {

    }

}
