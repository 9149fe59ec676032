package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;

/**
 * Factory for the User Information template builders
 *
 */
public final class LauncherUserInfoTemplateFactory implements UserInfoTemplateFactory {

    private static final class Builder extends UserInfoTemplate.Builder {
        Builder(int sorterId, UserItem userItem) {
            super(sorterId, userItem);
        }

        @Override
        public void validate(UserInfoTemplate product) throws ValidationException {
            switch (product.getTemplateId()) {
                case 61:
                    break;
                default:
                    throw new ValidationException("Unknown UserInfoTemplate ID: " + product.getTemplateId());
            }
        }
    }

    /**
     * Creates a {@link Builder} for the supported User Information template.
     *
     * @param imageTemplateId ID of the template
     * @param user user
     * @return builder for a concrete implementation of UserInfoTemplate
     */
    @Override
    public UserInfoTemplate.Builder getUserInfoTemplateBuilder(int imageTemplateId, UserItem user) {
        return new Builder(imageTemplateId, user);
    }
}
