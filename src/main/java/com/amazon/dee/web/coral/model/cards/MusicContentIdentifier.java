/*
 * Identifier for music image content made of three strings: device type, reference id and device
 * serial number. It extends the field-less ImageContentIdentifier, so super.equals reduces to a
 * type check and super.hashCode to that class's fixed seed.
 */
package com.amazon.dee.web.coral.model.cards;

public class MusicContentIdentifier extends ImageContentIdentifier {

    public MusicContentIdentifier() {

    }

    /**
     * Free-form string, like the other two fields; none is validated or required.
     */
    private String deviceType;

    private String referenceId;

    private String deviceSerialNumber;

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getReferenceId() {
        return this.referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getDeviceSerialNumber() {
        return this.deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.MusicContentIdentifier");
    public int hashCode() {
        // Example: two identifiers with the same three strings produce the same hash, because the
        // parent part is the same constant for each instance.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(super.hashCode(), MusicContentIdentifier.classNameHashCode, this.deviceType, this.referenceId, this.deviceSerialNumber);
    }

    public boolean equals(Object object) {
        if (!(object instanceof MusicContentIdentifier)) { return false; }

        MusicContentIdentifier other = (MusicContentIdentifier)object;
        // The parent compares no fields, so equality rests on these three strings alone, and all
        // three must match.
        return super.equals(object) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.deviceType, other.deviceType) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.referenceId, other.referenceId) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.deviceSerialNumber, other.deviceSerialNumber) 
            ;
    }

}
