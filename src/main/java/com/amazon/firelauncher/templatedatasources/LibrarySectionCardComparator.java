/*
 * Sorts section cards using the rearrange manager's customized order first and its default order
 * second. Cards placed in neither fall back to LauncherCard's natural order. Non-section cards
 * never get a position, so they always sort after placed section cards. updateCustomizedOrder must
 * be called to load the customized order, since it starts empty.
 */
package com.amazon.firelauncher.templatedatasources;

import android.content.Context;

import com.amazon.firecard.view.library.SectionInfo;
import com.amazon.firelauncher.channels.LibraryParentSectionInfo;
import com.amazon.firelauncher.rearrange.LibraryRearrangeOrderManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * Comparator implementation that can sort based on a list of customized order.
 */
public class LibrarySectionCardComparator implements Comparator<LauncherCard> {
    /**
     * Starts empty, so until updateCustomizedOrder runs, every card is placed only by the default
     * order.
     */
    private final List<LibraryParentSectionInfo> customizedOrder = new ArrayList<>();

    /**
     * Decides in tiers. Two cards at the same position sort by card id. Otherwise both placed
     * means position difference, and one placed means it goes first. Example: customized positions
     * 0 and 2 return -2, so a comes first. If neither is in the customized order, the same rules
     * apply with DEFAULT_ORDER, and then natural order decides.
     */
    @Override
    public int compare(LauncherCard a, LauncherCard b) {
        int indexInCustom1 = getIndexOfCard(a, customizedOrder);
        int indexInCustom2 = getIndexOfCard(b, customizedOrder);
        List<LibraryParentSectionInfo> defaultCustomizedOrder = LibraryRearrangeOrderManager.DEFAULT_ORDER;
        int indexInDefault1 = getIndexOfCard(a, defaultCustomizedOrder);
        int indexInDefault2 = getIndexOfCard(b, defaultCustomizedOrder);
        if (indexInCustom1 == indexInCustom2 && indexInCustom1 != -1) {
            return compareBasedOnCardId(a, b);
        } else if (indexInCustom1 != -1 && indexInCustom2 != -1) {
            return indexInCustom1 - indexInCustom2;
        } else if (indexInCustom1 != -1 && indexInCustom2 == -1) {
            // Only card 1 is in the customized order.
            return -1;
        } else if (indexInCustom1 == -1 && indexInCustom2 != -1) {
            // Only card 2 is in the customized order.
            return 1;
        } else if (indexInDefault1 != -1 && indexInDefault2 == -1) {
            return -1;
        } else if (indexInDefault1 == -1 && indexInDefault2 != -1) {
            return 1;
        } else if (indexInDefault1 == indexInDefault2 && indexInDefault1 != -1) {
            return compareBasedOnCardId(a, b);
        } else if (indexInDefault1 != -1 && indexInDefault1 != indexInDefault2) {
            return indexInDefault1 - indexInDefault2;
        }

        return a.compareTo(b);
    }

    /**
     * Only reached for cards that have a position, which are section cards, so their first
     * template is cast to SectionInfo. If either card id is null, natural order decides instead.
     */
    private int compareBasedOnCardId(LauncherCard a, LauncherCard b) {
        SectionInfo aCard = (SectionInfo) a.getFirstTemplate();
        SectionInfo bCard = (SectionInfo) b.getFirstTemplate();
        return (aCard.getCardId() != null && bCard.getCardId() != null)
                ? aCard.getCardId().compareTo(bCard.getCardId())
                : a.compareTo(b);
    }

    /**
     * An exact producer and card id match returns its position at once. Otherwise the last entry
     * with the same producer wins. Example: for order [P/x, P/y, Q/z], card P/w gets 1 and P/x
     * gets 0.
     */
    private int getIndexOfCard(LauncherCard card, List<LibraryParentSectionInfo> customizedOrder) {
        if (!LibraryCardDataSource.SectionCardUtils.isSectionCard(card)) {
            return -1;
        }
        int projectedIndex = -1;
        for (LibraryParentSectionInfo sectionInfo : customizedOrder) {
            if (Objects.equals(sectionInfo.getProducerId(), card.getProducerId()) &&
                    Objects.equals(sectionInfo.getCardId(), card.getCardId())) {
                return customizedOrder.indexOf(sectionInfo);
            } else if (Objects.equals(sectionInfo.getProducerId(), card.getProducerId())) {
                projectedIndex = customizedOrder.indexOf(sectionInfo);
            }
        }
        return projectedIndex;
    }

    /**
     * Replaces the whole list, so entries dropped by the manager do not linger.
     */
    public void updateCustomizedOrder(Context context) {
        customizedOrder.clear();
        customizedOrder.addAll(LibraryRearrangeOrderManager.getInstance(context).getCustomizedSectionOrder());
    }
}
