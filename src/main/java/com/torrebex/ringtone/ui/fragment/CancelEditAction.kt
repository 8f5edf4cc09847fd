/*
 * Callback that clears the fragment's pendingEdit flag when invoked, and does nothing else.
 */
package com.torrebex.ringtone.ui.fragment

class CancelEditAction(
    private val fragment: RingtoneListFragment
) : () -> Unit {
    override fun invoke() {
        fragment.pendingEdit = false
    }
}
