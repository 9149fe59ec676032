package com.amazon.firecard.template;

/**
 * Factory interface for creating template builders.
 */
public interface UserInfoTemplateFactory {

    /**
     * Get a factory for a {@link UserInfoTemplate}
     *
     * @param templateId
     *        int identifying the template.
     * @param userItem
     *        user title and avatar within the template.
     *
     * @return The template builder.
     */
    UserInfoTemplate.Builder getUserInfoTemplateBuilder(int templateId, UserItem userItem);
}
