/*
 * Lays out a row holding translated text, a one-space gap and the enterprise login link, with the
 * link drawn inside a dark Jewel theme. The text comes from a seven-slot table that the private
 * companion fills from two encoded blocks. decodeBlock walks each block in length-prefixed chunks,
 * each block with its own first length and key. It returns the next free slot, so the second block
 * continues where the first one stopped.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import jewel.JewelTheme
import jewel.body3
import org.xnap.commons.i18n.I18n

internal class EnterpriseLoginRow constructor(
    private val i18n: I18n,
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    @Composable
    operator fun invoke() {
        // Children are packed from the start and aligned to the top of the row.
        Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(i18n.tr(decodedStrings[0]))
            Text(text = " ", style = MaterialTheme.typography.body3)
            // The nested link gets the same four dependencies this row was built with; the dark
            // theme applies only to the link.
            JewelTheme(isDark = true, content = { EnterpriseLoginLink(i18n, accountManager,
                                                                 enterpriseAccountProvider,
                                                                 actualConfig)() })
        }
    }

    private companion object {
        // Obfuscated string table, decoded from two blocks with different keys.
        val decodedStrings: Array<String?> = run {
            val result = arrayOfNulls<String>(7)
            // The first block writes from slot 0 with first chunk length 11 and key 102. Its
            // return value is the slot where the second block starts writing, with first length
            // 'J'.code and key 12.
            val count = decodeBlock("", 11, 102, result, 0)
            decodeBlock("", 'J'.code, 12, result, count)
            result
        }

        // Each chunk is preceded by its length; returns the next free slot in the result.
        fun decodeBlock(text: String, firstLength: Int, key: Int, result: Array<String?>, start: Int): Int {
            var count = start
            var chunkLength = firstLength
            var pos = -1
            // On empty text, the whole result array is filled with empty strings, not just this
            // block's slots. start is returned unchanged, so a later block does not move the slot
            // forward.
            if (text.isEmpty()) { result.fill(""); return start }
            while (true) {
                pos++
                result[count++] = decodeString(key, toCipherChars(text.substring(pos, pos + chunkLength)))
                pos += chunkLength
                // The loop ends when the position reaches the end of the text and returns count,
                // the first slot not written. A length char that points past the end makes
                // substring throw.
                if (pos >= text.length) return count
                chunkLength = text[pos].code
            }
        }

        fun toCipherChars(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // Single-char chunks get an extra XOR with 0x28 before decoding.
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x28).toChar()
            return chars
        }

        fun decodeString(key: Int, enc: CharArray): String {
            for (j in enc.indices)
                // The mask is the key XORed with a constant chosen by j % 7. For example, key 12
                // at position 0 gives 12 xor 0x45 = 0x49.
                enc[j] = (enc[j].code xor (key xor when (j % 7) {
                    0 -> 0x45
                    1 -> 0x65
                    2 -> 0x79
                    3 -> 0x05
                    4 -> 0x31
                    5 -> 0x4a
                    else -> 0x28
                })).toChar()
            return String(enc).intern()
        }
    }
}
