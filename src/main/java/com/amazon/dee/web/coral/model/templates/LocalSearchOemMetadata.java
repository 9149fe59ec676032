/*
 * Carries two LocalSearchSensitiveCompressedData payloads, one for a search request and one for
 * its response, as a plain value object. Either field stays null until set. equals and hashCode
 * treat the pair as the object's whole identity, comparing request before response.
 */
package com.amazon.dee.web.coral.model.templates;

public class LocalSearchOemMetadata {

    /**
     * Computed once at class load from the qualified class name.
     */
    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.templates.LocalSearchOemMetadata");
    private LocalSearchSensitiveCompressedData searchRequest;
    private LocalSearchSensitiveCompressedData searchResponse;


    /**
     * Gets the searchRequest.
     *
     * @return a searchRequest
     */
    public LocalSearchSensitiveCompressedData getSearchRequest() {
        return this.searchRequest;
    }


    /**
     * Sets the searchRequest.
     *
     * @param searchRequest the searchRequest to set
     */
    public void setSearchRequest(LocalSearchSensitiveCompressedData searchRequest) {
        this.searchRequest = searchRequest;
    }


    /**
     * Gets the searchResponse.
     *
     * @return a searchResponse
     */
    public LocalSearchSensitiveCompressedData getSearchResponse() {
        return this.searchResponse;
    }


    /**
     * Sets the searchResponse.
     *
     * @param searchResponse the searchResponse to set
     */
    public void setSearchResponse(LocalSearchSensitiveCompressedData searchResponse) {
        this.searchResponse = searchResponse;
    }

    @Override
    public int hashCode() {
        // The argument order is class constant, request, response. Swapping request and response
        // gives an object that equals reports as different.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(LocalSearchOemMetadata.classNameHashCode, this.searchRequest, this.searchResponse);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        // A null argument fails instanceof and returns false.
        if (!(obj instanceof LocalSearchOemMetadata)) {
            return result;
        }
        LocalSearchOemMetadata toCheck = ((LocalSearchOemMetadata)obj);
        // request is compared first, and response only if request matches.
        result =  (com.amazon.CoralAndroidClient.ClientBase.Helper.equals(searchRequest, toCheck.searchRequest)
                && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(searchResponse, toCheck.searchResponse)
        );
        return result;
    }

}
