/*
 * Models flight status on top of Card: a flight number, an airline name and logo reference, a
 * current-status string, and two FlightStatusPointInfo objects, one for departure and one for
 * arrival. The two point objects are passed to Helper.hash and Helper.equals in the same way as
 * the string fields. Every setter stores its value as given.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class FlightStatusCard extends Card {
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.FlightStatusCard");
/**
 * Departure and arrival share the FlightStatusPointInfo type, and nothing in this class stops the
 * same object from being set for both.
 */
private FlightStatusPointInfo flightDepartureStatus;
private FlightStatusPointInfo flightArrivalStatus;
/**
 * currentStatus is free text, and nothing ties it to a fixed set of values.
 */
private String currentStatus;
private String flightNumber;
/**
 * The logo is held as a reference object rather than a bare URL string, and equals compares that
 * object as a whole.
 */
private UrlImageReference airlineLogoImageReference;
private String airlineName;

/**
 * This holds the information about departure.
 */
public FlightStatusPointInfo getFlightDepartureStatus() {
        return flightDepartureStatus;
    }

/**
 * This holds the information about departure.
 */
public void setFlightDepartureStatus(FlightStatusPointInfo flightDepartureStatus) {
        this.flightDepartureStatus = flightDepartureStatus;
    }

/**
 * This holds the information about arrival.
 */
public FlightStatusPointInfo getFlightArrivalStatus() {
        return flightArrivalStatus;
    }

/**
 * This holds the information about arrival.
 */
public void setFlightArrivalStatus(FlightStatusPointInfo flightArrivalStatus) {
        this.flightArrivalStatus = flightArrivalStatus;
    }

/**
 * This holds the current status.
 */
public String getCurrentStatus() {
        return currentStatus;
    }

/**
 * This holds the current status.
 */
public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

public String getFlightNumber() {
        return flightNumber;
    }

public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

public UrlImageReference getAirlineLogoImageReference() {
        return airlineLogoImageReference;
    }

public void setAirlineLogoImageReference(UrlImageReference airlineLogoImageReference) {
        this.airlineLogoImageReference = airlineLogoImageReference;
    }

public String getAirlineName() {
        return airlineName;
    }

public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

@Override
  public int hashCode() {
    // Combines the parent's hash, the class-name seed and the six fields in declaration order, the
    // same six fields that equals compares.
    return Helper
      .hash(super.hashCode(), classNameHashCode, flightDepartureStatus, flightArrivalStatus, currentStatus,
       flightNumber, airlineLogoImageReference, airlineName);
  }
  
@Override
public boolean equals(Object object) {
        if (!(object instanceof FlightStatusCard)) {
            return false;
        }
        FlightStatusCard that = (FlightStatusCard) object;
        // Fails fast on the parent's fields, then compares departure before arrival, then the
        // other four fields.
        return super.equals(that) && Helper.equals(this.flightDepartureStatus, that.flightDepartureStatus)
        && Helper.equals(this.flightArrivalStatus, that.flightArrivalStatus)
        && Helper.equals(this.currentStatus, that.currentStatus)
        && Helper.equals(this.flightNumber, that.flightNumber)
        && Helper.equals(this.airlineLogoImageReference, that.airlineLogoImageReference)
        && Helper.equals(this.airlineName, that.airlineName);
     }
}
