/*
 * Renders a radio group with one item per proxy type except DISABLED, with the type given at
 * construction shown as selected. Each item's label is its description from the supplied map. If
 * the map has no description, the label falls back to entry 1 of the companion string table,
 * translated through i18n. Picking an item hands the chosen type to a ProxyTypeSetter, which
 * writes it into the settings flow.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import jewel.RadioButtonGroup
import jewel.RadioItem

import org.xnap.commons.i18n.I18n

internal class ProxyTypeRadioContent(
    private val proxyType: ProxyType,
    private val proxyTypeDescriptions: Map<ProxyType, String>,
    private val i18n: I18n,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // getOrDefault takes its default eagerly, so the fallback label is translated for every
        // item, even when a description exists.
        RadioButtonGroup(proxyTypes.map { type ->
            RadioItem(proxyTypeDescriptions.getOrDefault(type, i18n.tr(strings[1])), type)
        },
            proxyType,
            onCheckedChange = ProxyTypeSetter(settingsManager)
        )
    }

    companion object {
        /**
         * Built once in ProxyType's declaration order, so the radio items follow that order
         * without the excluded entry.
         */
        private val proxyTypes = ProxyType.values().filterNot { type ->
            // DISABLED is not offered as a radio option
            type == ProxyType.DISABLED
        }.toList()

        // Packed string table, split into chunks and decoded once
        private val strings: Array<String?> = run {
            val table = arrayOfNulls<String>(3)
            var count = 0
            val packed = ""
            val length = packed.length
            var chunk = '2'.code
            var offset = -1
            if (packed.isEmpty()) return@run Array<String?>(3) { "" }
            while (true) {
                // Skips the length character in front of the chunk. The -1 start lets the first
                // chunk use the preset length from index 0.
                offset++
                table[count++] = decode(105, toChars(packed.substring(offset, offset + chunk)))
                offset += chunk
                if (offset >= length) break
                // Each following chunk's length is the code of the character just after the
                // previous chunk.
                chunk = packed[offset].code
            }
            table
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                // Chunks of one character are xored an extra time before the positional decode.
                chars[0] = (chars[0].code xor 0x37).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 100
                    1 -> 20
                    2 -> 70
                    3 -> 9
                    4 -> 39
                    5 -> 58
                    else -> 55
                }
                // Each character is xored with the key combined with a mask picked by its position
                // modulo 7. For example, positions 0 and 7 use the same mask.
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
