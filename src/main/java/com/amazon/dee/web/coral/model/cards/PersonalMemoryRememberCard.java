package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

/**
 * Card which notes that a new personal memory was stored in response to a command
 */
public class PersonalMemoryRememberCard extends StandardCard {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PersonalMemoryRememberCard");

    /**
     * The memory that was stored
     */
    private PersonalMemory memory;

    /**
     * @return the memory
     */
    public PersonalMemory getMemory() {
        return memory;
    }

    /**
     * @param memory the memory to set
     */
    public void setMemory(PersonalMemory memory) {
        // Keeps the given reference rather than a copy.
        this.memory = memory;
    }

    @Override
    public int hashCode() {
        return Helper.hash(super.hashCode(), classNameHashCode, memory);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PersonalMemoryRememberCard)) {
            return false;
        } else {
            PersonalMemoryRememberCard val = (PersonalMemoryRememberCard) object;
            // Equal only when both the StandardCard parts and the stored memory match.
            return super.equals(object) &&
                    (Helper.equals(memory, val.memory));
        }
    }

}
