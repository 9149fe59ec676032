/*
 * Turns a TabConfig into a validated, position-ordered, unmodifiable list of tabs with one
 * default. The constructor copies each spec through TabSpecBuilder, which rejects specs that lack
 * target info or display properties. It files the copies by position in a SparseArray, where the
 * first claim on a position wins, and clears the default flag on any default after the first. If
 * no tab is default, the tab at position 0 is made default. convertToList then renumbers the
 * positions so they run without gaps.
 */
package com.amazon.firelauncher.tabs;

import android.util.Log;
import android.util.SparseArray;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firelauncher.content.TabTargetInfo;
import com.amazon.firelauncher.ui.ContentDisplayProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabSpecProvider {
    private static final String TAG = FireLog.getTag(TabSpecProvider.class);
    private final List<TabSpec> tabSpecs;
    /**
     * Holds the first config spec marked default, as the object the config returned; the list
     * holds rebuilt copies instead.
     */
    private TabSpec defaultTab;

    public TabSpecProvider(TabConfig tabConfig) {
        // Keyed by position, so iterating in key order later yields tabs sorted by position
        // whatever order the config used.
        SparseArray<TabSpec> tabSpecSparseArray = new SparseArray<>();
        if (FireLog.isLoggable(TAG, Log.INFO)) {
            FireLog.i(TAG, "Parsing a Tab Config");
        }
        for (int i = 0; i < tabConfig.size(); i++) {
            TabSpec tab = tabConfig.get(i);
            // The first default found keeps its flag and still goes through the normal validation
            // path below.
            if (defaultTab == null && tab.isDefault()) {
                defaultTab = tab;
            } else if (defaultTab != null && tab.isDefault()) {
                RuntimeUtils.warnOrDie(TAG, "More than one tab has been specified as the default");
                try {
                    tab = new TabSpecBuilder(tab)
                            .withDefault(false)
                            .build();
                    // The first tab to claim a position keeps it; a later tab with the same
                    // position is discarded.
                    if (tabSpecSparseArray.get(tab.getPosition()) == null) {
                        tabSpecSparseArray.append(tab.getPosition(), tab);
                    } else {
                        RuntimeUtils.warnOrDie(TAG, "More than one tab was specified in the same position, discarding tab");
                    }
                } catch (ValidationException e) {
                    RuntimeUtils.warnOrDie(TAG, "Parsed TabSpec is invalid, skipping the added Tab", e);
                }
                continue;
            }
            try {
                tab = (new TabSpecBuilder(tab)).build();
                // The first tab to claim a position keeps it, so config order decides which of two
                // clashing tabs survives.
                if (tabSpecSparseArray.get(tab.getPosition()) == null) {
                    tabSpecSparseArray.append(tab.getPosition(), tab);
                } else {
                    RuntimeUtils.warnOrDie(TAG, "More than one tab was specified in the same position, discarding tab");
                }
            } catch (ValidationException validationException) {
                RuntimeUtils.warnOrDie(TAG, "Parsed TabSpec is invalid, skipping the added Tab", validationException);
            }
        }
        // No tab was marked default, so the entry at position 0 is rebuilt with the flag set and
        // replaces the old one. For example, a config with positions 0, 1 and 2 and no default
        // gets its position-0 tab marked default.
        if (defaultTab == null) {
            try {
                tabSpecSparseArray.put(0, new TabSpecBuilder(tabSpecSparseArray.get(0))
                        .withDefault(true)
                        .build());
            } catch (ValidationException e) {
                RuntimeUtils.warnOrDie(TAG, "Unable to specify a tab to be default", e);
            }
        }
        // Wrapped as unmodifiable so callers cannot change the parsed layout.
        this.tabSpecs = Collections.unmodifiableList(convertToList(tabSpecSparseArray));
    }

    public List<TabSpec> getTabSpecs() {
        return tabSpecs;
    }

    public TabSpec getDefaultTab() {
        return defaultTab;
    }

    /**
     * Walks the entries in ascending key order and renumbers any entry whose position differs from
     * its index. For example, positions 0, 2 and 5 become list entries 0, 1 and 2, and the last
     * two are rebuilt with positions 1 and 2.
     */
    private static List<TabSpec> convertToList(SparseArray<TabSpec> sparseArray) {
        if (sparseArray == null) return null;
        final List<TabSpec> tabSpecs = new ArrayList<>(sparseArray.size());
        for (int i = 0; i < sparseArray.size(); i++) {
            if (sparseArray.valueAt(i).getPosition() != i) {
                RuntimeUtils.warnOrDie(TAG, "Position in the array does not match the specified position in the tab, " +
                        "discarding TabSpec and attempting to generate another");
                try {
                    tabSpecs.add((new TabSpecBuilder(sparseArray.valueAt(i))).withPosition(i).build());
                } catch (ValidationException validationException) {
                    RuntimeUtils.warnOrDie(TAG, "Parsed TabSpec is invalid, skipping the added Tab", validationException);
                }
            } else {
                tabSpecs.add(sparseArray.valueAt(i));
            }
        }
        return tabSpecs;
    }

    /**
     * Immutable spec created only by TabSpecBuilder.build(), holding the builder's values as they
     * were at that moment.
     */
    private static class SimpleTabSpec implements TabSpec {
        private final String name;
        private final int labelResId;
        private final TabTargetInfo targetInfo;
        private final int position;
        private final boolean isDefault;
        private final ContentDisplayProperties contentDisplayProperties;

        public SimpleTabSpec(TabSpecBuilder tabSpecBuilder) {
            this.name = tabSpecBuilder.name;
            this.labelResId = tabSpecBuilder.labelResId;
            this.targetInfo = tabSpecBuilder.targetInfo;
            this.position = tabSpecBuilder.position;
            this.isDefault = tabSpecBuilder.isDefault;
            this.contentDisplayProperties = tabSpecBuilder.contentDisplayProperties;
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
            return targetInfo;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public boolean isDefault() {
            return isDefault;
        }

        @Override
        public ContentDisplayProperties getContentDisplayProperties() {
            return contentDisplayProperties;
        }
    }

    /**
     * The fields are public and mutable. build() copies them into a new SimpleTabSpec, so later
     * changes to the builder do not affect specs that were already built.
     */
    public static class TabSpecBuilder {
        public String name;
        public int labelResId;
        public TabTargetInfo targetInfo;
        public int position;
        public boolean isDefault;
        public ContentDisplayProperties contentDisplayProperties;

        public TabSpecBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public TabSpecBuilder withTargetInfo(TabTargetInfo targetInfo) {
            this.targetInfo = targetInfo;
            return this;
        }

        public TabSpecBuilder withLabelResId(int labelResId) {
            this.labelResId = labelResId;
            return this;
        }

        public TabSpecBuilder withPosition(int position) {
            this.position = position;
            return this;
        }

        public TabSpecBuilder withDefault(boolean aDefault) {
            this.isDefault = aDefault;
            return this;
        }

        public TabSpecBuilder withViewParams(ContentDisplayProperties viewParams) {
            this.contentDisplayProperties = viewParams;
            return this;
        }

        /**
         * Copies all six values of an existing spec so that a single field, such as the default
         * flag or position, can be changed before rebuilding.
         */
        public TabSpecBuilder(TabSpec tabSpec) {
            this.withTargetInfo(tabSpec.getTargetInfo())
                    .withName(tabSpec.getName())
                    .withLabelResId(tabSpec.getLabelResId())
                    .withPosition(tabSpec.getPosition())
                    .withViewParams(tabSpec.getContentDisplayProperties())
                    .withDefault(tabSpec.isDefault());
        }

        public TabSpecBuilder() {
        }

        /**
         * Only target info and display properties are checked; name may be null, and labelResId
         * and position may be any int.
         */
        public TabSpec build() throws ValidationException {
            if (targetInfo != null && contentDisplayProperties != null) {
                return new SimpleTabSpec(this);
            }
            throw new ValidationException("An expected value is found to be null, target: " + targetInfo);
        }
    }

    /**
     * A checked exception, so every rebuild site has to decide whether to skip the tab.
     */
    public static class ValidationException extends Exception {

        public ValidationException(String errorMessage) {
            super(errorMessage);
        }
    }
}
