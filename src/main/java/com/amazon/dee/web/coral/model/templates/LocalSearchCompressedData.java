/*
 * Holds a data string with a separate compressionType string. Nothing here checks or applies the
 * type, so callers must read compressionType before they interpret data. Equality and hashing
 * cover both fields.
 */
package com.amazon.dee.web.coral.model.templates;

public class LocalSearchCompressedData {

    /**
     * Class-name hash computed once at load and passed first into hashCode.
     */
    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.LocalSearchCompressedData");
    private String compressionType;
    private String data;


    /**
     * Gets the compressionType.
     *
     * @return a compressionType
     */
    public String getCompressionType() {
        return this.compressionType;
    }


    /**
     * Sets the compressionType.
     *
     * @param compressionType the compressionType to set
     */
    public void setCompressionType(String compressionType) {
        this.compressionType = compressionType;
    }


    /**
     * Gets the data.
     *
     * @return a data
     */
    public String getData() {
        return this.data;
    }


    /**
     * Sets the data.
     *
     * @param data the data to set
     */
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public int hashCode() {
        // There is no super.hashCode() here: the class extends Object directly, so only the class
        // constant and both fields feed the hash.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(LocalSearchCompressedData.classNameHashCode, this.compressionType, this.data);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (!(obj instanceof LocalSearchCompressedData)) {
            return result;
        }
        LocalSearchCompressedData toCheck = ((LocalSearchCompressedData)obj);
        // Unlike the Template subtypes, there is no super.equals call; the identity-based
        // Object.equals would make equal copies differ.
        result =  (com.amazon.CoralAndroidClient.ClientBase.Helper.equals(compressionType, toCheck.compressionType)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(data, toCheck.data)
        );
        return result;
    }

}
