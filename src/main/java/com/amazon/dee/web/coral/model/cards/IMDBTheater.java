/*
 * Holds one theater entry as a mutable bean: an id, a name, a numeric distance next to a
 * preformatted distance string, and a nested IMDBLocation address. Objects are built with the
 * no-argument constructor and filled through setters. equals and hashCode both cover exactly these
 * five fields, so two theaters match only when every field matches, the address included.
 */
package com.amazon.dee.web.coral.model.cards;

public class IMDBTheater { 

    public IMDBTheater() {

    }

    private String id;

    /**
     * This is a boxed Integer, so it can stay null while displayDistance is set. Nothing in this
     * class keeps the two distance fields consistent.
     */
    private Integer distanceMeters;

    private String name;

    private String displayDistance;

    private IMDBLocation address;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getDistanceMeters() {
        return this.distanceMeters;
    }

    public void setDistanceMeters(Integer distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayDistance() {
        return this.displayDistance;
    }

    public void setDisplayDistance(String displayDistance) {
        this.displayDistance = displayDistance;
    }

    public IMDBLocation getAddress() {
        return this.address;
    }

    public void setAddress(IMDBLocation address) {
        this.address = address;
    }

    /**
     * Per-class seed computed once from the class-name literal and mixed into hashCode ahead of
     * the fields.
     */
    private static final int classNameHashCode = com.amazon.CoralAndroidClient.ClientBase.Helper.hash("com.amazon.dee.web.coral.model.cards.IMDBTheater");
    public int hashCode() {
        // Fields are hashed in declaration order after the seed. Changing any field after the
        // object is put in a hash-based collection changes its hash.
        return com.amazon.CoralAndroidClient.ClientBase.Helper.hash(IMDBTheater.classNameHashCode, this.id, this.distanceMeters, this.name, this.displayDistance, this.address);
    }

    public boolean equals(Object object) {
        if (!(object instanceof IMDBTheater)) { return false; }

        IMDBTheater other = (IMDBTheater)object;
        return com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.id, other.id) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.distanceMeters, other.distanceMeters) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.name, other.name) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.displayDistance, other.displayDistance) 
         && com.amazon.CoralAndroidClient.ClientBase.Helper.equals(this.address, other.address) 
            ;
    }

}
