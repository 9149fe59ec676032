// Stand-in for the recommendations library's exception: a request it cannot make.
package com.amazon.kindle.p13n.exception;

public class PersonalizationException extends Exception {
    public PersonalizationException(final String message) {
        super(message);
    }
}
