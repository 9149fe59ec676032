package com.amazon.firecard.template;

import java.util.List;

/**
 * Creates builders of playback descriptive image templates.
 */
public interface PlayBackDescriptiveTemplateFactory {

    PlayBackDescriptiveTemplate.Builder getPlayBackDescriptiveTemplate(int templateId,
            List<PlayBackDescriptiveImageItem> images);
}
