package unnamed

import com.sun.jna.Callback

/**
 * Holds references to objects implementing [com.sun.jna.Callback], so that callbacks handed to native code
 * are not garbage collected while they may still be called.
 */
object NativeCallbackHolder {
    private val nativeCallbacks: MutableList<Callback> = mutableListOf()

    fun <T : Callback> hold(callback: T): T {
        return callback.also(nativeCallbacks::add)
    }

    fun drop(callback: Callback) = nativeCallbacks.remove(callback)
}
