/*
 * A composable-lambda object that draws a hotkey-bound box with a tooltip and the HideToolsLabel.
 * Its action is hideAvailableTools. The tooltip text depends on whether the available tools are
 * currently visible. Both candidate texts are XOR-decoded once in init by the companion helpers
 * and translated through i18n on each composition.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import compose.jewel.BoxWithHotkey
import org.xnap.commons.i18n.I18n

class HideToolsButton(
    private val i18n: I18n,
    private val hideAvailableTools: () -> Unit,
    private val resolvedAvailableToolsVisibility: State<Boolean>,
) : @Composable () -> Unit {
    /**
     * Entry 0 is used while the tools are visible, and entry 1 while they are not.
     */
    private val strings: Array<String>

    /**
     * Both texts are decoded with key 41 when each instance is created.
     */
    init {
        val __items =
            arrayOf(
                decrypt(41, toChars("8\u0019U\u001c\u001e\u0003\u0003U\u001e8C\u000bK\u0006CD\u007fB3K\u001au[\b4_")),
                decrypt(41, toChars("8\u0019U\u001c\u001e\u0003\u0003U\u001e8J\u0014\nP\u0006CD\u007fB3K\u001au[\b4_")),
            )
        strings = __items
    }

    @Composable
    override fun invoke() {
        val visible = readAvailableToolsVisibility(resolvedAvailableToolsVisibility)
        val text =
            if (visible) {
                i18n.tr(strings[0])
            } else {
                i18n.tr(strings[1])
            }

        // The label object is created anew and invoked on every composition of the box.
        BoxWithHotkey(
            hotkey = compose.navigation.HideAvailableTools,
            tooltip = text,
            action = hideAvailableTools,
            block = { HideToolsLabel(i18n = i18n)() },
        )
    }

    private companion object {
        // Single-character strings get an extra XOR before the positional pass
        fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x26).toChar()
            }
            return chars
        }

        // XORs each character with the key and a mask chosen by its position
        fun decrypt(key: Int, chars: CharArray): String {
            // The mask cycles through seven values by index % 7 and is XORed with the key before
            // being applied. For example, index 8 gives 8 % 7 = 1, mask 121, and 41 xor 121 = 80.
            for (index in chars.indices) {
                val mask =
                    when (index % 7) {
                        0 -> 100
                        1 -> 121
                        2 -> 84
                        3 -> 120
                        4 -> 15
                        5 -> 34
                        else -> 38
                    }
                // The array passed in is changed in place and then turned into the result.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
