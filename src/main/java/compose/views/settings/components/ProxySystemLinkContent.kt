/*
 * Renders a link button that opens the operating system's proxy settings when clicked. Its label
 * is entry 2 of a companion string table, translated through i18n. The table is built once, when
 * the companion is first used, and is then read on every composition.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.OSIntegrationManager

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

internal class ProxySystemLinkContent(
    private val i18n: I18n,
    private val osIntegration: OSIntegrationManager
) {
    @Composable
    operator fun invoke(scope: RowScope) = LinkButton(i18n.tr(strings[2]), {
        osIntegration.openSystemProxySettings()
    })

    companion object {
        // Packed string table, split into chunks and decoded once
        private val strings: Array<String?> = run {
            val table = arrayOfNulls<String>(3)
            var count = 0
            val packed = ""
            val length = packed.length
            var chunk = '\u000b'.code
            var offset = -1
            if (packed.isEmpty()) return@run Array<String?>(3) { "" }
            while (true) {
                // Offset sits on a length character before each chunk and is moved past it here.
                // Starting at -1 makes the first chunk begin at index 0 with the preset length.
                offset++
                table[count++] = decode(86, toChars(packed.substring(offset, offset + chunk)))
                offset += chunk
                if (offset >= length) break
                // The character right after a chunk gives the next chunk's length as its code.
                chunk = packed[offset].code
            }
            table
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // A single-character chunk gets an extra xor before the shared decode step.
                chars[0] = (chars[0].code xor 0xa).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every 7 positions; it is xored with the caller's key before it
                // is applied to each character.
                val mask = when (i % 7) {
                    0 -> 59
                    1 -> 31
                    2 -> 103
                    3 -> 109
                    4 -> 113
                    5 -> 83
                    else -> 10
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            // Interned so equal decoded strings share one instance.
            return String(chars).intern()
        }
    }
}
