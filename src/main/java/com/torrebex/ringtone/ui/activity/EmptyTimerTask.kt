/*
 * A TimerTask whose run does nothing when scheduled.
 */
package com.torrebex.ringtone.ui.activity

import java.util.TimerTask

class EmptyTimerTask : TimerTask() {
    override fun run() = Unit
}
