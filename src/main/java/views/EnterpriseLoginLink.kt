/*
 * Renders a small link whose text is the translated first entry of a two-slot string table. A
 * click on it runs an EnterpriseLoginAction built from the account manager, the enterprise account
 * provider and the machine config given to the constructor. The private companion builds the table
 * once: it cuts the encoded text into length-prefixed chunks, and each chunk goes through
 * toCipherChars and then decodeString.
 */
package views

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import compose.components.Link
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProvider
import jewel.body3
import org.xnap.commons.i18n.I18n

internal class EnterpriseLoginLink constructor(
    private val i18n: I18n,
    private val accountManager: AccountManager,
    private val enterpriseAccountProvider: ToolboxEnterpriseAccountProvider,
    private val actualConfig: TbeMachineConfig
) {
    @Composable
    operator fun invoke() {
        // The link uses the theme's body3 style. A new action object is built each time this
        // composable runs.
        Link(text = i18n.tr(decodedStrings[0]),
          onClick = EnterpriseLoginAction(accountManager,
                                         enterpriseAccountProvider,
                                         actualConfig), style = MaterialTheme.typography.body3)
    }

    private companion object {
        // Obfuscated string table, decoded chunk by chunk; each chunk is preceded by its length.
        val decodedStrings: Array<String?> = run {
            val result = arrayOfNulls<String>(2)
            var count = 0
            val text = ""
            var chunkLength = 5
            var pos = -1
            // Empty text yields two empty strings instead of nulls.
            if (text.isEmpty()) return@run Array<String?>(2) { "" }
            while (true) {
                // The first chunk is 5 chars long; after that, each length is read from the char
                // right after the previous chunk. For example, the first chunk spans 0..4, its
                // length char sits at 5, and the next chunk starts at 6.
                pos++
                result[count++] = decodeString(100, toCipherChars(text.substring(pos, pos + chunkLength)))
                pos += chunkLength
                if (pos >= text.length) break
                chunkLength = text[pos].code
            }
            result
        }

        fun toCipherChars(chunk: String): CharArray {
            val chars = chunk.toCharArray()
            // Only single-char chunks get the extra XOR with 0x54 before decoding.
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x54).toChar()
            return chars
        }

        fun decodeString(key: Int, enc: CharArray): String {
            for (j in enc.indices)
                // The mask is the key XORed with a constant that cycles with period 7, so position
                // 7 reuses the constant of position 0. With key 100, position 0 uses 100 xor 7 =
                // 99.
                enc[j] = (enc[j].code xor (key xor when (j % 7) {
                    0 -> 7
                    1 -> 112
                    2 -> 69
                    3 -> 104
                    4 -> 105
                    5 -> 27
                    else -> 84
                })).toChar()
            return String(enc).intern()
        }
    }
}
