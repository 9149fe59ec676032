/*
 * Checked exception that carries the cause of a failed response extraction.
 */
package com.amazon.firelauncher.cardproducer.utils.http;

public class ResponseExtractionException extends Exception
{
    public ResponseExtractionException(final Throwable throwable)
    {
        super(throwable);
    }
}
