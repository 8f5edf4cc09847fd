package com.torrebex.ringtone.ui.activity

object SimpleNameSupplier : () -> String {
    override fun invoke(): String {
        return RingtoneListActivity::class.java.simpleName
    }
}
