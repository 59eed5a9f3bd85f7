/*
 * Renders one settings row: a label, a narrow text input for the -Xmx value, and a trailing text,
 * all aligned on a shared baseline. The input shows the tool's explicit xmx, or the default when
 * none is set. Each edit is checked: a positive digit-only number becomes "<number>m" and is
 * written into the tool's settings model through ApplicationManager on a coroutine, while any
 * other text only flips the shared isValidXmx flag that drives the input's error state. The row's
 * label texts come from a string table that the companion decodes once, when the class is first
 * used.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel

import jewel.Input
import jewel.Label
import jewel.unit

import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

/**
 * The intellijSettings instance held here is the base that each update copies, so all its other
 * fields carry over unchanged into the saved model.
 */
private class ConfigurationSectionRowContent(
    private val i18n: I18n,
    private val intellijSettings: IntelliJModel,
    private val isValidXmx: MutableState<Boolean>,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
) {

    @Composable
    operator fun invoke(scope: RowScope) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // alignByBaseline lines up the label, input and trailing text by their first text
            // baseline, which takes precedence over the row's centre alignment for these three
            // children.
            Label(
                text = i18n.tr(strings[5]),
                modifier = Modifier.alignByBaseline(),
            )

            Spacer(
                modifier = Modifier.width(1.unit)
            )

            Input(
                modifier = Modifier
                    .alignByBaseline()
                    .width(7.unit)
                    .semantics { },
                value = "${normalizeXmx(intellijSettings.xmx ?: intellijSettings.defaultXmx)}",
                onValueChange = {
                    if (it.isNotEmpty()) {
                        // toIntOrNull yields null for numbers outside the Int range, so
                        // "3000000000" is marked invalid instead of overflowing.
                        val number = it.toIntOrNull()
                        // The digit check is still needed alongside toIntOrNull, because "+512"
                        // parses to 512 but contains a non-digit, so it is rejected here.
                        if (it.all(Char::isDigit) && number != null && number > 0) {
                            // If the provided value consists only of digits and the provided number is greater than
                            // zero then set the value to "<number>m" (as it is used for -Xmx and default)
                            val newXmx = it + "m"
                            // only if the new XMX value is different from the current
                            // value set it into the settings model
                            if (intellijSettings.xmx != newXmx) {
                                // launch returns immediately, so the flag below is updated before
                                // the save finishes. The new model is a copy of the tool's
                                // settings model in which only the IntelliJ xmx is replaced.
                                applicationManager.launch {
                                    applicationManager.applySettingsModel(
                                        descriptorId = tool.feedItem.applicationType,
                                        channelId = tool.channelId,
                                        newModel = tool.settingsModel.copy(
                                            intellij = intellijSettings.copy(
                                                xmx = newXmx,
                                            )
                                        ),
                                    )
                                }
                            }
                            // The flag is set even when no save happens; for example, retyping
                            // "2048" while xmx is already "2048m" clears the error without another
                            // save.
                            isValidXmx.value = true
                        } else {
                            // Anything else (like char(s), negative number or zero) is invalid
                            isValidXmx.value = false
                        }
                    } else {
                        // An empty field is flagged as an error, and the stored xmx stays as it
                        // was.
                        isValidXmx.value = false
                    }
                },
                isError = !isValidXmx.value,
            )

            Spacer(
                modifier = Modifier.width(1.unit)
            )

            Text(
                text = i18n.tr(strings[2]),
                modifier = Modifier.alignByBaseline(),
            )
        }
    }

    companion object {

        /**
         * Both lookups above index into this table, at 5 and 2.
         */
        private val strings: Array<String> = decodeStrings()

        // Decodes the string table; it is stored in two encoded parts, each made of length-prefixed chunks.
        private fun decodeStrings(): Array<String> {
            // One slot is reserved for each decoded chunk, filled in the order the chunks are
            // read.
            val result = arrayOfNulls<String>(10)
            var count = 0
            var data = ""
            var length = data.length
            var chunkLength = 28
            var offset = -1
            var key = 76
            var secondPart = false
            if (data.isEmpty()) return Array(10) { "" }
            while (true) {
                // The first chunk has no length prefix and begins at offset 0. For every later
                // chunk, offset points at its prefix character, and this increment steps past that
                // character.
                offset++
                val chunk = data.substring(offset, offset + chunkLength)
                result[count++] = decode(key, prepare(chunk))
                offset += chunkLength
                if (offset < length) {
                    chunkLength = data[offset].code
                    continue
                }
                // The loop switches to the second part only once; when the second part is also
                // used up, decoding ends.
                if (secondPart) {
                    break
                }
                data = ""
                length = data.length
                chunkLength = 'J'.code
                offset = -1
                key = 54
                secondPart = true
            }
            @Suppress("UNCHECKED_CAST")
            return result as Array<String>
        }

        private fun prepare(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x7b).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every seven positions and is XORed with the part's key before
                // it is applied to each character.
                val mask = when (index % 7) {
                    0 -> 109
                    1 -> 42
                    2 -> 85
                    3 -> 114
                    4 -> 72
                    5 -> 100
                    else -> 123
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the canonical pooled instance of the decoded text.
            return String(chars).intern()
        }
    }
}
