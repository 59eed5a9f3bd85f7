/*
 * Renders the path input for the shell scripts location and writes each edit through
 * ShellScriptsLocationSetter. The shown path is the stored location, or the resolver's default
 * folder when that location is null or empty. The default also serves as the placeholder. Labels
 * come from a five-slot table that the companion builds once, when the class is loaded.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.OSShellLaunchersPathResolver
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.PathInput

import org.xnap.commons.i18n.I18n

internal class ShellScriptsLocationInput(
    private val i18n: I18n,
    private val settings: State<SelfSettings>,
    private val settingsManager: SettingsManager
) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // When the resolver gives no folder, the default is an empty string, so the path and
        // placeholder fall back to nothing.
        val defaultLocation =
            OSShellLaunchersPathResolver().resolveShellLinksTargetFolder() ?: ""
        PathInput(
            path = (settings.value.shellScripts.location ?: defaultLocation).ifEmpty { defaultLocation },
            filePickerLabel = i18n.tr(strings[2]),
            onValueChange = ShellScriptsLocationSetter(settingsManager),
            label = i18n.tr(strings[0]),
            placeholder = defaultLocation,
            description = i18n.tr(strings[4])
        )
    }

    companion object {

        private val strings: Array<String?>

        // Decodes the string table: two encoded blobs, each a sequence of
        // length-prefixed chunks, decoded with a different key per blob.
        init {
            // Slots 0, 2 and 4 are read by invoke, and any slot the loop doesn't fill keeps its
            // empty initial value.
            val result = Array<String?>(5) { "" }
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = 7
            var index = -1
            var key = 16
            var secondBlob = false
            // Every chunk after the first has its length in the char just before it. For example,
            // with chunkLength 7 the first chunk is chars 0 to 6, char 7 gives the next length,
            // and that chunk starts at 8. When the first blob runs out, the second is read with a
            // first length of 13 and key 86, and the flag stops the loop after it.
            while (blob.isNotEmpty()) {
                index++
                val chunk = blob.substring(index, index + chunkLength)
                result[count++] = decode(key, decodeChars(chunk))
                index += chunkLength
                if (index < blobLength) {
                    chunkLength = blob[index].code
                    continue
                }
                if (secondBlob) break
                blob = ""
                blobLength = blob.length
                chunkLength = 13
                index = -1
                key = 86
                secondBlob = true
            }
            strings = result
        }

        /**
         * Only a one-char chunk is changed here, by an extra xor; longer chunks pass through
         * unchanged.
         */
        private fun decodeChars(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x6e).toChar()
            }
            return chars
        }

        /**
         * Each char is xored with key xor a mask chosen by its position mod 7, so positions 0 and
         * 7 share a mask.
         */
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                val mask = when (index % 7) {
                    0 -> 34
                    1 -> 58
                    2 -> 76
                    3 -> 79
                    4 -> 42
                    5 -> 115
                    else -> 110
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
