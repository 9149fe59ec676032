/*
 * Stores tutorial pages in their given order and looks them up by identifier through a map or by
 * position through the list. The map is filled once in the constructor, and with a duplicate
 * identifier the later page wins in the map while the list keeps both.
 */
package com.amazon.firelauncher.tutorial;

import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Implementation of TutorialPageSet, backed by a List and a Map. */
final class SimpleTutorialPageSet<T extends Page> implements TutorialPageSet<T> {
    private final Map<PageIdentifier, T> pagesMap;
    private final List<Pair<PageIdentifier, T>> pagesList;

    SimpleTutorialPageSet(final List<Pair<PageIdentifier, T>> pagesList) {
        pagesMap = new HashMap<>();

        for (Pair<PageIdentifier, T> pair : pagesList) {
            pagesMap.put(pair.first, pair.second);
        }

        this.pagesList = pagesList;
    }

    @Override
    public T getPage(final PageIdentifier identifier) {
        return pagesMap.get(identifier);
    }

    @Override
    public T getPage(final int pageNumber) {
        return pagesList.get(pageNumber).second;
    }

    @Override
    public Integer getPageNumber(final PageIdentifier identifier) {
        for (int i = 0; i < pagesList.size(); ++i) {
            if (pagesList.get(i).first.equals(identifier)) {
                return i;
            }
        }
        // Gives the first matching position, or null when the identifier is absent.
        return null;
    }
}
