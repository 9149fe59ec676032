// Stand-in for the recommendations library's feedback: a customer's verdict on one recommended item. With value
// true the verdict applies; with false it is withdrawn.
package com.amazon.kindle.p13n.model;

public class Feedback {
    public enum FeedbackType {
        NOT_INTERESTED,
        IS_OWNED
    }

    private final FeedbackType feedbackType;
    private final boolean value;
    private final String asin;

    public Feedback(final FeedbackType feedbackType, final boolean value, final String asin) {
        this.feedbackType = feedbackType;
        this.value = value;
        this.asin = asin;
    }

    public boolean getValue() {
        return value;
    }

    public String getAsin() {
        return asin;
    }
}
