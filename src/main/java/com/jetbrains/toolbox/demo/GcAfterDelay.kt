package com.jetbrains.toolbox.demo

import kotlinx.coroutines.delay

/**
 * Tells the JVM to garbage-collect, waits a second, then triggers GC again.
 */
suspend fun gcAfterDelay() {
    System.gc()
    delay(1_000)
    System.gc()
}
