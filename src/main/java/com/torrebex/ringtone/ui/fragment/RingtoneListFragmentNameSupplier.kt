/*
 * Returns the fragment's simple class name, RingtoneListFragment, as a string on each call.
 */
package com.torrebex.ringtone.ui.fragment

object RingtoneListFragmentNameSupplier : () -> String {
    override fun invoke(): String = RingtoneListFragment::class.java.simpleName
}
