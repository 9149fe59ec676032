/*
 * Fixed tab layout of the For You screen, made up of five tabs. Each tab has a label, the target
 * ids for its feature rotator and tab content, a default content type and a list of content types.
 * The tabs are enum constants, so their declaration order sets both get(i) indexing and each tab's
 * position. The All tab is the only one marked default.
 */
package com.amazon.firelauncher.tabs;

import com.amazon.firelauncher.R;
import com.amazon.firelauncher.content.TabTargetInfo;
import com.amazon.firelauncher.ui.ContentDisplayProperties;
import com.amazon.firelauncher.ui.DefaultTabDisplayProperties;

public class ForYouTabConfig implements TabConfig {

    private static final String ALL = "CONTENT_TYPE_VIDEO";
    private static final String WATCH = "CONTENT_TYPE_VIDEO";
    private static final String GAMES = "CONTENT_TYPE_GAMES_APPS";
    private static final String READ = "CONTENT_TYPE_BOOKS";
    private static final String LISTEN = "CONTENT_TYPE_AUDIOBOOK";

    /**
     * The All tab's array holds every content type listed by the other four tabs.
     */
    private static final String[] ALL_CONTENT = {ALL, "CONTENT_TYPE_GAMES", "CONTENT_TYPE_APPS", "CONTENT_TYPE_NEWS", READ, LISTEN, "CONTENT_TYPE_MUSIC"};
    private static final String[] WATCH_CONTENT = {WATCH};
    private static final String[] GAMES_CONTENT = {"CONTENT_TYPE_GAMES", "CONTENT_TYPE_APPS"};
    private static final String[] READ_CONTENT = {READ, "CONTENT_TYPE_NEWS"};
    private static final String[] LISTEN_CONTENT = {LISTEN, "CONTENT_TYPE_MUSIC"};

    /**
     * The constructor takes the default content type before the content type list, while the
     * fields are declared in the opposite order.
     */
    private enum Specs implements TabSpec {
        ALL_SPEC("All", R.string.all_tab_label, "FEATURE_ROTATOR_ALL", "FOR_YOU_ALL", ALL, ALL_CONTENT, true),
        WATCH_SPEC("Watch", R.string.watch_tab_label,"FEATURE_ROTATOR_WATCH", "FOR_YOU_WATCH", WATCH, WATCH_CONTENT, false),
        GAMES_SPEC("Game", R.string.game_tab_label,"FEATURE_ROTATOR_GAMES", "FOR_YOU_GAMES", GAMES, GAMES_CONTENT, false),
        READ_SPEC("Read", R.string.read_tab_label,"FEATURE_ROTATOR_READ", "FOR_YOU_READ", READ, READ_CONTENT, false),
        LISTEN_SPEC("Listen", R.string.listen_tab_label,"FEATURE_ROTATOR_LISTEN", "FOR_YOU_LISTEN", LISTEN, LISTEN_CONTENT, false),
        ;

        private final String name;
        private final int labelResId;
        private final String featureRotatorTargetId;
        private final String tabContentTargetId;
        private final String[] contentTypes;
        private final String defaultContentType;
        private final boolean isDefault;

        Specs(String name, int labelResId, String featureRotatorTargetId, String tabContentTargetId, String defaultContentType, String[] contentTypes, boolean isDefault) {
            this.name = name;
            this.labelResId = labelResId;
            this.featureRotatorTargetId = featureRotatorTargetId;
            this.tabContentTargetId = tabContentTargetId;
            this.defaultContentType = defaultContentType;
            this.contentTypes = contentTypes;
            this.isDefault = isDefault;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int getLabelResId() {
            return labelResId;
        }

        @Override
        public TabTargetInfo getTargetInfo() {
            // A new TabTargetInfo is made on each call from the rotator id, the tab content id and
            // the default content type; the content type list is not part of it.
            return new TabTargetInfo(featureRotatorTargetId, tabContentTargetId, defaultContentType);
        }

        @Override
        public int getPosition() {
            // Position equals ordinal: All 0, Watch 1, Game 2, Read 3, Listen 4. Reordering the
            // constants reorders the tabs.
            return this.ordinal();
        }

        @Override
        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public ContentDisplayProperties getContentDisplayProperties() {
            // Each call returns a fresh default display properties object.
            return new DefaultTabDisplayProperties();
        }
    }

    @Override
    public TabSpec get(int i) {
        // values() returns a new array on each call, and an index outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return Specs.values()[i];
    }

    @Override
    public int size() {
        return Specs.values().length;
    }
}
