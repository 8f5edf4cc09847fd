/*
 * Supplies the simple class name of RingtoneListActivity on each invoke.
 */
package com.torrebex.ringtone.ui.activity

object RingtoneListActivityNameSupplier : () -> String {
    override fun invoke(): String {
        return RingtoneListActivity::class.java.simpleName
    }
}
