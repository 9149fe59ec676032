/*
 * Flattens sections of rows into one contiguous filtered index space that holds only the rows the
 * subclass test accepts, and records the mapping in both directions in four sparse int arrays.
 * reindexFrom is the only writer. It trims all four arrays from a starting section and refills
 * them section by section from SectionExpandStates, so lookups give current values only after a
 * reindex that covers the sections asked about. The two factories produce the revealed-row filter
 * and its exact complement, the hidden-row filter.
 */
package com.amazon.firelauncher.images.imagesource;

import com.amazon.firecard.utility.FireLog;
import com.amazon.firelauncher.view.SectionExpandStates;

/**
 * Maintains a cache mapping full section and row indexes to partial (revealed or hidden) indexes.
 */
abstract class ExpandStateCache {
    private static final String TAG = FireLog.getTag(ExpandStateCache.class);
    private final String targetId;
    private final TrimmableArrays.TrimmableIntArray sectionIndexToMappedIndex = new TrimmableArrays.TrimmableIntArray();
    private final TrimmableArrays.TrimmableIntArray sectionSizes = new TrimmableArrays.TrimmableIntArray();
    private final TrimmableArrays.TrimmableIntArray mappedIndexToSectionIndex = new TrimmableArrays.TrimmableIntArray();
    private final TrimmableArrays.TrimmableIntArray mappedIndexToRowIndex = new TrimmableArrays.TrimmableIntArray();

    private ExpandStateCache(final String targetId) {
        this.targetId = targetId;
    }

    /**
     * Decides whether a row gets a slot in the filtered index space.
     */
    protected abstract boolean isMapped(final SectionExpandStates expandState, final String targetId, final int sectionIndex, final int rowIndex);

    static ExpandStateCache createRevealedCache(final String targetId) {
        return new ExpandStateCache(targetId) {
            @Override
            protected boolean isMapped(final SectionExpandStates expandState, final String targetId, final int sectionIndex, final int rowIndex) {
                return expandState.isRevealed(targetId, sectionIndex, rowIndex);
            }
        };
    }

    static ExpandStateCache createHiddenCache(final String targetId) {
        return new ExpandStateCache(targetId) {
            @Override
            protected boolean isMapped(final SectionExpandStates expandState, final String targetId, final int sectionIndex, final int rowIndex) {
                return !expandState.isRevealed(targetId, sectionIndex, rowIndex);
            }
        };
    }

    /**
     * Map from full index to partial index.
     */
    public int mapIndex(final int fullIndex) {
        //  return invalid index if there is no group to load or create it
        if (sectionSizes.get(fullIndex) < 1) {
            return -1;
        }
        // A section with no accepted rows still gets a start entry during reindex (the next free
        // index), so the size check above is what makes it report -1.
        return sectionIndexToMappedIndex.get(fullIndex, -1);
    }

    /**
     * Unmap from partial index to section index.
     */
    public int unmapToSectionIndex(final int mappedIndex) {
        return mappedIndexToSectionIndex.get(mappedIndex, -1);
    }

    /**
     * Unmap from partial index to row
     */
    public int unmapToRowIndex(final int mappedIndex) {
        return mappedIndexToRowIndex.get(mappedIndex, -1);
    }

    /**
     * Returns number of items in section after filtering.
     */
    public int getFilteredSectionSize(final int sectionIndex) {
        return sectionSizes.get(sectionIndex, 0);
    }

    public int mappingSize() {
        return mappedIndexToSectionIndex.size();
    }

    /**
     * Reindex section cache from the given section (inclusive) up to the end section (exclusive).
     */
    public void reindexFrom(int fromSectionIndex, final int toSectionIndexExclusive, final SectionExpandStates expandStates) {
        // The start index of the section is reused as the restart point; if that section was never
        // indexed, the whole cache is rebuilt from section 0.
        int nextIdx = fromSectionIndex == 0 ? 0 : sectionIndexToMappedIndex.get(fromSectionIndex, -1);
        if (nextIdx == -1) {
            fromSectionIndex = 0;
            nextIdx = 0;
        }

        // Trim drops the key and every larger key, but only when the key is present, so entries
        // before the restart point are kept.
        sectionIndexToMappedIndex.trim(fromSectionIndex);
        sectionSizes.trim(fromSectionIndex);
        mappedIndexToSectionIndex.trim(nextIdx);
        mappedIndexToRowIndex.trim(nextIdx);

        int currentSection = fromSectionIndex;
        while (currentSection < toSectionIndexExclusive) {
            final int sectionSize = expandStates.sectionSize(targetId, currentSection);
            int filteredSectionSize = 0;
            // Example: section 0 with rows 0 and 2 accepted and section 1 with row 1 accepted
            // gives starts {0:0, 1:2}, sizes {0:2, 1:1}, mapped-to-section {0:0, 1:0, 2:1} and
            // mapped-to-row {0:0, 1:2, 2:1}.
            sectionIndexToMappedIndex.put(currentSection, nextIdx);
            for (int row = 0; row < sectionSize; row++) {
                if (isMapped(expandStates, targetId, currentSection, row)) {
                    mappedIndexToSectionIndex.put(nextIdx, currentSection);
                    mappedIndexToRowIndex.put(nextIdx, row);
                    nextIdx++;
                    filteredSectionSize++;
                }
            }
            sectionSizes.put(currentSection, filteredSectionSize);
            currentSection++;
        }
    }
}
