/*
 * Extends Card with a to-do id and a customer id, both strings. hashCode and equals chain to
 * Card's versions and then add the two ids.
 */
package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

public class ToDoCard extends Card {

    private static final int classNameHashCode =
            Helper.hash("com.amazon.dee.web.coral.model.cards.ToDoCard");
    private String toDoId;
    private String customerId;

    public String getToDoId() {
        return toDoId;
    }

    public void setToDoId(final String value) {
        toDoId = value;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(final String value) {
        customerId = value;
    }

    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, toDoId, customerId);
    }

    public boolean equals(final Object o) {
        if (!(o instanceof ToDoCard)) {
            return false;
        }

        final ToDoCard other = (ToDoCard) o;
        return super.equals(o) && Helper.equals(toDoId, other.toDoId) && Helper.equals(customerId, other.customerId);
    }
}
