/*
 * Gives a new single-thread ExecutorService on every invocation; instances are never shared
 * between calls.
 */
package com.torrebex.ringtone.ui.activity

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SingleThreadExecutorProvider : () -> ExecutorService {
    override fun invoke(): ExecutorService = Executors.newSingleThreadExecutor()
}
