/*
 * Renders the text input bound to the proxy configuration URL. It reads the value from the
 * settings State, so it recomposes when settings change, and sends each edit to
 * ProxyUrlChangeHandler, which writes it back through the manager. The placeholder is a translated
 * entry from a two-slot string table that the companion fills once at class initialisation.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

class ProxyUrlInput(
    private val i18n: I18n,
    private val settingsState: State<SelfSettings>,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke(
        scope: RowScope
    ) {
        Input(
            value = settingsState.value.proxy.configurationUrl,
            onValueChange = ProxyUrlChangeHandler(settingsManager),
            placeholder = i18n.tr(STRINGS[1])
        )
    }

    companion object {
        /**
         * Filled only by the init block; it has slots 0 and 1, and the input reads slot 1.
         */
        private val STRINGS: Array<String?>

        // Strings are stored encoded in length-prefixed chunks and decoded on class load.
        init {
            // Every slot starts non-null, so a slot the loop leaves unfilled still holds a String.
            val strings = Array<String?>(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // Length of the first chunk; each later length is the character that follows a chunk.
            var chunkLength = '\u000b'
            var index = -1
            while (packed.isNotEmpty()) {
                // Starting from -1 makes the first chunk begin at offset 0; later increments skip
                // the length character.
                index++
                val decoded = decode(46, prepare(packed.substring(index, index + chunkLength.code)))
                strings[count++] = decoded
                index += chunkLength.code
                if (index >= length) {
                    break
                }
                chunkLength = packed[index]
            }
            STRINGS = strings
        }

        /**
         * Only a one-character chunk has its character XORed with 0x49; longer chunks are returned
         * unchanged.
         */
        private fun prepare(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x49).toChar()
            }
            return chars
        }

        /**
         * XORs each character with the key combined with a mask that repeats every seven
         * positions, then interns the result.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 119
                    1 -> 11
                    2 -> 78
                    3 -> 82
                    4 -> 75
                    5 -> 113
                    else -> 73
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
