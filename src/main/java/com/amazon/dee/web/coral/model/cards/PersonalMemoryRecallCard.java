package com.amazon.dee.web.coral.model.cards;

import com.amazon.CoralAndroidClient.ClientBase.Helper;

import java.util.List;

/**
 * Card which lists a set of personal memories in response to a question
 */
public class PersonalMemoryRecallCard extends StandardCard {

    private static final int classNameHashCode = Helper.hash("com.amazon.dee.web.coral.model.cards.PersonalMemoryRecallCard");

    /**
     * The question asked by the user which caused this card to be generated
     */
    private String question;

    /**
     * A list of memories relevant to the user's question.
     */
    private List<PersonalMemory> memories;

    /**
     * @return the question
     */
    public String getQuestion() {
        return question;
    }

    /**
     * @param question the question to set
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * @return the memories
     */
    public List<PersonalMemory> getMemories() {
        return memories;
    }

    /**
     * @param memories the memories to set
     */
    public void setMemories(List<PersonalMemory> memories) {
        // Stores the caller's list itself without copying, so later changes to that list alter
        // this card's equals and hashCode.
        this.memories = memories;
    }

    @Override
    public int hashCode() {
        // Mutating memories while the card sits in a hash-based collection leaves it filed under a
        // stale hash.
        return Helper.hash(super.hashCode(), classNameHashCode, question, memories);
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof PersonalMemoryRecallCard)) {
            return false;
        } else {
            PersonalMemoryRecallCard val = (PersonalMemoryRecallCard) object;
            // The question is compared too, so the same memories recalled for different questions
            // do not match.
            return super.equals(object) &&
                    (Helper.equals(question, val.question)) && 
                    (Helper.equals(memories, val.memories));
        }
    }

}
