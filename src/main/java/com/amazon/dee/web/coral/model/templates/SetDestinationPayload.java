package com.amazon.dee.web.coral.model.templates;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Payload carrying a destination, its metadata and a transportation mode string.
 */
public class SetDestinationPayload extends Payload {
    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.templates.SetDestinationPayload");

    private LocationMetadata metadata;

    private Destination destination;

    /**
     * TransportationMode lists known constants, but this setter accepts any String, including
     * null.
     */
    private String transportationMode;

    public LocationMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(LocationMetadata metadata) {
        this.metadata = metadata;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public String getTransportationMode() {
        return transportationMode;
    }

    public void setTransportationMode(String transportationMode) {
        this.transportationMode = transportationMode;
    }

    /**
     * Auto generated implementation of hash.
     * Calculation of the hash is based on class type and member fields.
     * @return The hash code for this object.
     */
    @Override
    public int hashCode() {
        // Starts from Payload's hash, which is the same for every payload. It then adds this
        // class's name hash and the three fields.
        return Helper.hash(super.hashCode(), classNameHashCode, metadata, destination, transportationMode
        );
    }

    /**
     * Auto generated implementation of equals.
     * Comparison is recursively based on class type and member fields.
     * @param obj The object to compare
     * @return True if the object are equal, false otherwise
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SetDestinationPayload)) return false;
        SetDestinationPayload other = (SetDestinationPayload)obj;
        // Payload.equals adds only a type check, so equality rests on the three fields compared
        // here.
        return (super.equals(obj) && Helper.equals(this.metadata, other.metadata) &&
                Helper.equals(this.destination, other.destination) &&
                Helper.equals(this.transportationMode, other.transportationMode));
    }
}
