/*
 * Checked exception that channel validators throw to reject a collection of channels; the four
 * constructors only pass message and cause on to Exception.
 */
package com.amazon.firelauncher.channels.validation;

/**
 * Any exception thrown during channel validation.
 */
public class ChannelValidationException extends Exception
{
    public ChannelValidationException()
    {
    }

    public ChannelValidationException(final String message)
    {
        super(message);
    }

    public ChannelValidationException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public ChannelValidationException(Throwable cause)
    {
        super(cause);
    }
}
