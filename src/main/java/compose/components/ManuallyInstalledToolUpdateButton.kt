/*
 * Draws an update button for an entry. A click launches updateLocalApplication for the entry's
 * type and channel in a coroutine on applicationManager, so the click returns at once. The label
 * comes from the companion's strings table. That table is built once, on first use of the
 * companion, by splitting a packed string into length-prefixed chunks and XOR-decoding each chunk.
 */
package compose.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import jewel.Button
import jewel.unit
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

internal class ManuallyInstalledToolUpdateButton(
    private val i18n: I18n,
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel,
) {
    @Composable
    operator fun invoke() {
        // The label is translated again on every composition.
        Button(
            textContent = i18n.tr(strings[0]),
            onClick = {
                applicationManager.launch {
                    applicationManager.updateLocalApplication(
                        applicationType = entry.feedItem.applicationType,
                        channelId = entry.channelId
                    )
                }
            },
            modifier = Modifier.padding(end = 0.5.unit),
            enabled = true
        )
    }

    companion object {
        // XORs each char with the key and a 7-step rotating table
        private fun decodeString(param: Int, charArray: CharArray): String {
            var i = 0
            // This reads as i < charArray.size.
            while (charArray.size.compareTo(i) > 0) {
                charArray[i] = charArray[i].code
                    .xor(
                        param
                            .xor(
                                when (i % 7) {
                                    0 -> 91
                                    1 -> 38
                                    2 -> 63
                                    3 -> 17
                                    4 -> 8
                                    5 -> 78
                                    else -> 38
                                }
                            )
                    )
                    .toChar()
                i += 1
            }
            return (String(charArray) as java.lang.String)
                .intern()
        }

        private fun toXorChars(str: String): CharArray {
            val charArray = str
                .toCharArray()
            // A chunk of one char gets an extra XOR with 38 before the positional pass.
            val resultArray = if (charArray.size.compareTo(2) < 0) {
                charArray[0] = charArray[0].code.xor(38).toChar()
                charArray
            } else {
                charArray
            }
            return resultArray
        }

        // Packed entries: each chunk is preceded by a char holding its length
        private val strings: Array<String?> = run {
            val array = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = packed.length
            // The first chunk is 6 chars long. Each later length is read from the char just before
            // its chunk. For example, chunk 0 is [0, 6), the length sits at 6, and chunk 1 starts
            // at 7.
            var chunkLength = 6
            var offset = -1
            if (packed.isEmpty()) return@run Array<String?>(2) { "" }
            while (true) {
                offset++
                array[count++] = decodeString(79, toXorChars(packed.substring(offset, offset + chunkLength)))
                offset += chunkLength
                // The loop ends once the offset reaches the end of the packed data.
                if (offset >= length) {
                    break
                }
                chunkLength = packed[offset].code
            }
            array
        }
    }
}
