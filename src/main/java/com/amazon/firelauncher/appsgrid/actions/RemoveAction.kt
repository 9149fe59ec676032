package com.amazon.firelauncher.appsgrid.actions

import com.amazon.firelauncher.R
import com.amazon.firelauncher.appsgrid.model.GridItem

/**
 * A [GridPopupAction] which removes a shortcut from the apps grid.
 *
 * @param [shortcut] The [GridItem] which should be removed from the apps grid.
 */
class RemoveAction(
    val shortcut: GridItem
) : GridPopupAction(
    R.string.appsgrid_shortcut_removal_option,
    R.color.appsgrid_removal_action_text
)
