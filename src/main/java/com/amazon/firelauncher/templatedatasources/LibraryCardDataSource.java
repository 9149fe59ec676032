/*
 * Identifies library section cards and returns their child cards. Implementers also report whether
 * any section card still has content, either overall or for one connection mode.
 */
package com.amazon.firelauncher.templatedatasources;

import com.amazon.firelauncher.utils.CardUtils;

import java.util.Collections;
import java.util.List;

public interface LibraryCardDataSource extends DataSource<LauncherCard> {
    boolean hasPopulatedSectionCards();
    boolean hasPopulatedSectionCards(boolean online);

    class SectionCardUtils {
        public static boolean isSectionCard(LauncherCard card) {
            int templateId = card.getFirstTemplate().getTemplateId();
            // A section card has first-template id 96 or 135, is an aggregate and is not a rec
            // card. The aggregate check is what lets getSectionChildren cast safely.
            return (templateId == 96 || templateId == 135) && card.isAggregate()
                    && !CardUtils.isRecCard(card);
        }

        public static List<LauncherCard> getSectionChildren(LauncherCard card) {
            if (!isSectionCard(card)) {
                return Collections.emptyList();
            }

            return ((AggregateLauncherCard)card).getItems();
        }
    }
}
