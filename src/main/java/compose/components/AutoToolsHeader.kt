/*
 * Renders a header over the entries in model.auto, passing ColumnHeader their count and a flag
 * that is the negation of the resolved visibility. A non-null enforced visibility takes priority
 * over the stored displayAutomaticallyInstalledTools setting. The label text comes from a
 * companion array of two strings that is built once, when the companion is initialised.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import org.xnap.commons.i18n.I18n

class AutoToolsHeader(
    private val model: ModelJson,
    private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
    private val storage: State<Storage>,
    private val i18n: I18n,
) {
    @Composable
    operator fun invoke() {
        ColumnHeader(
            model.auto.size,
            enforcedAutoToolsVisibility.value?.not() ?: !storage.value.displayAutomaticallyInstalledTools,
        ) {
            Text(i18n.tr(strings[1]))
        }
    }

    companion object {
        private val strings: Array<String> = decodeAll()

        // Splits the packed literal into length-prefixed chunks and decodes each one
        private fun decodeAll(): Array<String> {
            val result = Array(2) { "" }
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk length is the code of the double-quote character, and each later
            // length is read from the character just after the previous chunk.
            var chunkLength = '"'.code
            var index = -1
            if (packed.isEmpty()) return result
            while (true) {
                index++
                result[count++] = decode(68, unmask(packed.substring(index, index + chunkLength)))
                index += chunkLength
                if (index >= length) {
                    break
                }
                chunkLength = packed[index].code
            }
            return result
        }

        private fun unmask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x42).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (position in chars.indices) {
                val mix = when (position % 7) {
                    0 -> 79
                    1 -> 29
                    2 -> 46
                    3 -> 18
                    4 -> 2
                    5 -> 65
                    else -> 66
                }
                // Each character is XORed with the key combined with a mix value that repeats
                // every seven positions, so running it again restores the input.
                chars[position] = (chars[position].code xor (key xor mix)).toChar()
            }
            return String(chars).intern()
        }
    }
}
