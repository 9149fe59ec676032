package com.amazon.firelauncher.appsgrid.actions

import android.content.Context
import android.content.Intent
import android.util.Log

import com.amazon.firecard.utility.FireLog
import com.amazon.firecard.utility.RuntimeUtils
import com.amazon.firelauncher.appsgrid.model.LauncherShortcutInfo

/**
 * An implementation of [GridPopupActionExecutor] which is responsible for executing the [RemoveAction]
 * via an intent
 */
class RemoveActionExecutor(wrapped: GridPopupActionExecutor, context: Context): GridPopupActionExecutorWrapper(wrapped) {

    private val TAG = FireLog.getTag(RemoveActionExecutor::class.java)

    private val appContext = context.applicationContext

    /**
     * Executes a [GridPopupAction] if the action is a [RemoveAction]. This method will send an intent
     * with [Intent.FLAG_ACTIVITY_CLEAR_TASK] and [Intent.FLAG_ACTIVITY_NEW_TASK]
     * with the top level package names and shortcut Ids to be removed.
     */
    override fun execute(action: GridPopupAction) {
        // Actions other than RemoveAction go straight to the wrapped executor. A RemoveAction is
        // handled here and then also passed on.
        if(action is RemoveAction) {
            val removedShortcut = action.shortcut
            if (removedShortcut !is LauncherShortcutInfo) {
                // Only a LauncherShortcutInfo carries the package and id needed for the intent.
                // Any other shortcut returns early, so the wrapped executor is not called for it.
                return
            }

            if (FireLog.isLoggable(TAG, Log.INFO)) {
                FireLog.i(TAG, "Handling shortcut remove: $removedShortcut")
            }

            val intent = createRemoveIntent(listOf(removedShortcut))
            // startActivity throws ActivityNotFoundException when nothing handles the intent, so
            // resolution is checked first.
            if (intent.resolveActivity(appContext.packageManager) != null) {
                appContext.startActivity(intent)
            } else {
                RuntimeUtils.wtfOrDie(TAG, "Could not find activity to handle intent.")
            }
        }
        super.execute(action)
    }

    private fun createRemoveIntent(shortcuts: List<LauncherShortcutInfo>): Intent {
        val removedShortcuts = LauncherShortcutInfo.buildShortcutIdMap(shortcuts)
        val bundle = HashMap<String, String>()
        removedShortcuts.keys.forEach {shortcutId ->
            bundle[shortcutId.id] = shortcutId.packageName
        }

        val intent = Intent("com.amazon.firelauncher.REMOVE_SHORTCUT")
        intent.putExtra("REMOVED_SHORTCUTS", bundle)
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }
}
