package com.amazon.firelauncher.channels.validation;

import android.content.Context;

import com.amazon.firelauncher.channels.ContentChannel;

import java.util.Collection;
import java.util.Objects;

/**
 * Implementation of {@link ChannelValidation} that validates Title aspect of
 * {@link ContentChannel}.
 */
public final class TitleValidation implements ChannelValidation
{
    private final Context context;

    /**
     * Creates {@link TitleValidation} instance.
     *
     * @param context Context to get localized strings.
     */
    public TitleValidation(final Context context)
    {
        // The application context is kept so the validator does not hold on to a shorter-lived
        // context such as an Activity.
        this.context = Objects.requireNonNull(Objects.requireNonNull(context).getApplicationContext());
    }

    @Override
    public void validate(final Collection<ContentChannel> contentChannels) throws ChannelValidationException
    {
        if (!contentChannels.isEmpty())
        {
            for (ContentChannel channel : contentChannels)
            {
                // Validation stops at the first channel with an empty title; getTitle must not
                // return null.
                if (channel.getTitle(context).isEmpty())
                {
                    // Uses the channel's toString to identify which channel failed.
                    throw new ChannelValidationException("Channel " + channel + " cannot have empty title");
                }
            }
        }
    }
}
