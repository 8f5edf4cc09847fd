/*
 * Callable that sets the activity's pendingEdit flag to false; invoke delegates to cancelEdit.
 */
package com.torrebex.ringtone.ui.activity

/**
 * 重置待编辑标记的 Action。
 */
class CancelEditAction(
    private val activity: RingtoneListActivity
) : () -> Unit {
    fun cancelEdit() {
        activity.pendingEdit = false
    }

    override fun invoke() {
        cancelEdit()
    }
}
