/*
 * Shared do-nothing callback for places that need a () -> Unit but have no work to do.
 */
package com.torrebex.ringtone.ui.fragment

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
