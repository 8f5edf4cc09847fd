/*
 * Singleton callable whose invoke does nothing, for callers that require some action.
 */
package com.torrebex.ringtone.ui.activity

object NoOpAction : () -> Unit {
    fun doNothing() {
    }

    override fun invoke() {
        doNothing()
    }
}
