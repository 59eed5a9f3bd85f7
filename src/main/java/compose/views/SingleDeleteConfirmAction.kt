/*
 * When invoked, logs the application's display name at debug level and stores that application in
 * confirmDeleteState. The log prefix is decoded once with the same position-cycling XOR scheme,
 * using this file's own seed and key table.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import org.tinylog.kotlin.Logger

// Log text is stored encoded and decoded once, when this file is first used.
private val MESSAGE: String = decodeChars(112, maskSingleChar(""))

private fun maskSingleChar(text: String): CharArray {
    val chars = text.toCharArray()
    // The extra XOR applies only when the text is exactly one character; empty text passes through
    // unchanged.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x7d).toChar()
    }
    return chars
}

private fun decodeChars(seed: Int, chars: CharArray): String {
    val keys = intArrayOf(119, 34, 7, 25, 101, 56, 125)
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (seed xor keys[i % 7])).toChar()
    }
    return String(chars).intern()
}

internal class SingleDeleteConfirmAction(
    private val application: Application,
    private val confirmDeleteState: MutableState<Application?>
) : () -> Unit {
    override fun invoke() {
        Logger.debug(MESSAGE + application.displayName)
        confirmDeleteState.value = application
    }
}
