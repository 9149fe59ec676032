package com.amazon.firelauncher.itemsuppression;

import android.text.TextUtils;

import com.amazon.firecard.template.Item;
import com.amazon.firelauncher.templatedatasources.LauncherCard;

/**
 * Names an item within its card for {@link ItemSuppressionTracker}: the item's id, or its details
 * id when it has no id.
 */
public class ItemSuppressionIdProvider {
    /** Returns null when the item has neither id. */
    public String getItemSuppressionId(final Item item, final LauncherCard card) {
        if (item == null) {
            return null;
        }
        if (!TextUtils.isEmpty(item.getId())) {
            return item.getId();
        }
        return TextUtils.isEmpty(item.getDetailsId()) ? null : item.getDetailsId();
    }
}
