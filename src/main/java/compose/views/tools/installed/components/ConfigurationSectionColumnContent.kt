/*
 * Renders a configuration section as a description line followed by a link, which records a
 * statistics event when clicked and then opens the user VM options file for the tool's application
 * type and channel. The texts come from tables decoded once, when the companion and LinkStrings
 * objects initialize. decodeStrings cuts the encoded text into length-prefixed entries and passes
 * each one to decodeChars, which applies a per-character XOR.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.LinkButton
import compose.components.form.DescriptionEntry
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

class ConfigurationSectionColumnContent(
    private val i18n: I18n,
    private val statisticsManager: StatisticsManager,
    private val applicationManager: ApplicationManager,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val osIntegration: OSIntegrationManager,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        val description: String = i18n.tr(strings[1])
        DescriptionEntry(description)
        DescriptionEntry {
            LinkButton(
                text = i18n.tr(LinkStrings.strings[0]),
                onClick = {
                    statisticsManager.event(
                        Counters.UI.VMOptions,
                        EventAction.open + EventGenerator.mouse
                    )
                    applicationManager.launch {
                        // This runs inside the coroutine started on the application manager, so
                        // the statistics event is always recorded before the file is opened.
                        applicationManager.openUserVmOptionsFile(
                            tool.feedItem.applicationType,
                            tool.channelId,
                            osIntegration
                        )
                    }
                }
            )
        }
    }

    companion object {
        private val strings = decodeStrings(
            "",
            3,
            11,
            48,
            0x5a,
            intArrayOf(83, 126, 35, 35, 95, 54, 90)
        )
    }
}

private object LinkStrings {
    val strings = decodeStrings(
        "",
        3,
        5,
        83,
        0x3b,
        intArrayOf(12, 8, 108, 101, 94, 35, 59)
    )
}

// Splits a table whose entries are each preceded by a length character and decodes every entry
private fun decodeStrings(
    encoded: String,
    count: Int,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    rotation: IntArray,
): Array<String> {
    val result = arrayOfNulls<String>(count)
    var index = 0
    var length = firstLength
    var position = -1
    // If there is no encoded text, the method returns count entries at once, without reaching the
    // substring calls.
    if (encoded.isEmpty()) return Array(count) { "" }
    while (true) {
        // position starts at -1, so the first entry begins at index 0; later increments step past
        // the length character. For example, with firstLength 3 the first entry is indices 0 to 2,
        // and index 3 holds the next entry's length.
        position++
        result[index++] = decodeChars(
            key,
            encoded.substring(position, position + length),
            singleCharMask,
            rotation
        )
        position += length
        if (position >= encoded.length) {
            break
        }
        // The code of the character right after an entry gives the length of the entry that
        // follows it.
        length = encoded[position].code
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

// XORs each character with the key and a value that cycles through the rotation
private fun decodeChars(key: Int, text: String, singleCharMask: Int, rotation: IntArray): String {
    val chars = text.toCharArray()
    // A single-character entry gets an extra XOR with singleCharMask before the common pass.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (i in chars.indices) {
        // The mask is key xor rotation[i % 7], so rotation needs at least 7 values; for example,
        // index 8 uses rotation[1].
        chars[i] = (chars[i].code xor (key xor rotation[i % 7])).toChar()
    }
    // Interning returns a shared instance, so equal decoded texts are the same object.
    return String(chars).intern()
}
