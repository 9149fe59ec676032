package com.amazon.dee.web.coral.model.templates;

/**
 * Labels for LocalSearchCompressedData.compressionType. values() returns the shared array in
 * declaration order.
 */
public class LocalSearchCompressionTypeEnum {


    /**
     * Indicates no compression was performed on the data
     */
    public static final String RAW = "RAW";


    /**
     * GZIP compression was performed on the data
     */
    public static final String GZIP = "GZIP";

    private static final String[] values = new String[]{
        RAW,
        GZIP,
    };

    private LocalSearchCompressionTypeEnum() {
        throw new UnsupportedOperationException();
    }

    public static String[] values() {
        return values;
    }

}
