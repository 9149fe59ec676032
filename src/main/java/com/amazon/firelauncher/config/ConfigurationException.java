/*
 * Checked exception for failures reading or parsing feature configuration;
 * RemoteConfigurationRegistry also turns any other failure from a factory into one.
 */
package com.amazon.firelauncher.config;

/**
 * Indicates an error accessing or parsing a feature configuration
 */
public class ConfigurationException extends Exception
{
    public ConfigurationException()
    {
    }

    public ConfigurationException(final String message)
    {
        super(message);
    }

    public ConfigurationException(final String message, final Throwable cause)
    {
        super(message, cause);
    }

    public ConfigurationException(Throwable cause)
    {
        super(cause);
    }
}
