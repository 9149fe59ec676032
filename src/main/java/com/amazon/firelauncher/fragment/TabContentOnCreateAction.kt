/*
 * Requests the image memory manager from LauncherState and returns nothing.
 */
package com.amazon.firelauncher.fragment

import com.amazon.firelauncher.LauncherState

internal suspend fun tabContentOnCreateAction() {
    LauncherState.getImageMemoryManager()
}
