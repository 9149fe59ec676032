package com.amazon.firelauncher.channels.validation;

import com.amazon.firelauncher.channels.ContentChannel;

import java.util.Collection;

/**
 * Interface for channel validation.
 * Implementing classes need to provide validation logic for specific aspect of
 * {@link ContentChannel}. For example implementation could do validation on {@link
 * ContentChannel#getTitle(Context)}
 */
public interface ChannelValidation
{
    /**
     * Validates given collection of channels.
     *
     * @param contentChannels Collection of channels to validate.
     * @throws ChannelValidationException if channel does not fulfil validation requirements.
     */
    void validate(Collection<ContentChannel> contentChannels) throws ChannelValidationException;
}
