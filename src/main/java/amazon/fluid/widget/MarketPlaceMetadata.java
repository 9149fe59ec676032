package amazon.fluid.widget;

import amazon.fluid.R;

/**
 * The marketplaces a Prime badge can be shown for, with the utterance that describes each badge.
 */
public final class MarketPlaceMetadata {

    public enum MarketPlace {
        DEFAULT(R.string.f_prime_state_utterance),
        FRANCE(R.string.f_prime_fr_state_utterance),
        JAPAN(R.string.f_prime_state_utterance),
        SPAIN(R.string.f_prime_es_state_utterance);

        private final int mContentDescriptionResourceId;

        MarketPlace(int contentDescriptionResourceId) {
            mContentDescriptionResourceId = contentDescriptionResourceId;
        }

        /**
         * @return The string resource describing the badge of this marketplace.
         */
        public int getContentDescriptionResourceId() {
            return mContentDescriptionResourceId;
        }
    }

    private MarketPlaceMetadata() {}
}
