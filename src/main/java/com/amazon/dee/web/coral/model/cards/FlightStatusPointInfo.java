/*
 * Describes one end of a flight with direction, date, times, airport, city, terminal, gate and a
 * status, all as plain strings. Nothing here parses or validates them, so dates and times keep
 * whatever format they arrived in. hashCode seeds with the class-name hash and then adds all nine
 * fields, and equals requires this type and compares the same nine.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class FlightStatusPointInfo {
    private transient static final int classNameHashCode =
        Helper.hash("com.amazon.dee.web.coral.model.cards.FlightStatusPointInfo");
/**
 * Any string is accepted here; the setter does not check it against FlightDirectionEnum.values().
 */
private String direction;
private String date;
private String terminal;
private String gate;
private String city;
/**
 * The actual and expected times are separate strings, and each stays null until its setter is
 * called, since nothing fills in a default.
 */
private String actualTimeLocal;
private String currentStatusPoint;
private String airport;
private String expectedTimeLocal;

public String getDirection() {
        return direction;
    }

public void setDirection(String direction) {
        this.direction = direction;
    }

public String getDate() {
        return date;
    }

public void setDate(String date) {
        this.date = date;
    }

public String getTerminal() {
        return terminal;
    }

public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

public String getGate() {
        return gate;
    }

public void setGate(String gate) {
        this.gate = gate;
    }

public String getCity() {
        return city;
    }

public void setCity(String city) {
        this.city = city;
    }

public String getActualTimeLocal() {
        return actualTimeLocal;
    }

public void setActualTimeLocal(String actualTimeLocal) {
        this.actualTimeLocal = actualTimeLocal;
    }

public String getCurrentStatusPoint() {
        return currentStatusPoint;
    }

public void setCurrentStatusPoint(String currentStatusPoint) {
        this.currentStatusPoint = currentStatusPoint;
    }

public String getAirport() {
        return airport;
    }

public void setAirport(String airport) {
        this.airport = airport;
    }

public String getExpectedTimeLocal() {
        return expectedTimeLocal;
    }

public void setExpectedTimeLocal(String expectedTimeLocal) {
        this.expectedTimeLocal = expectedTimeLocal;
    }

@Override
  public int hashCode() {
    // This hash has no super.hashCode term because the class extends only Object; its nine fields
    // must stay in step with the list in equals.
    return Helper.hash(classNameHashCode, direction, date, terminal, gate, city, actualTimeLocal, 
    currentStatusPoint, airport, expectedTimeLocal);
  }
  
@Override
public boolean equals(Object object) {
        if (!(object instanceof FlightStatusPointInfo)) {
            return false;
        }
        FlightStatusPointInfo that = (FlightStatusPointInfo) object;
        // Unlike the card classes, this method makes no super.equals call, since Object.equals
        // would demand the very same instance.
        return Helper.equals(this.direction, that.direction)
        && Helper.equals(this.date, that.date)
        && Helper.equals(this.terminal, that.terminal)
        && Helper.equals(this.gate, that.gate)
        && Helper.equals(this.city, that.city)
        && Helper.equals(this.actualTimeLocal, that.actualTimeLocal)
        && Helper.equals(this.currentStatusPoint, that.currentStatusPoint)
        && Helper.equals(this.airport, that.airport)
        && Helper.equals(this.expectedTimeLocal, that.expectedTimeLocal);
     }
}
