/*
 * Renders the settings card for the running application. It shows the build version with a copy
 * button that fades in only while the pointer is over the card, and an icon with a translated
 * description. A button records a statistics event and then opens the log file in a background
 * coroutine. A what's-new link appears when a pending update carries release notes. All labels are
 * indexed from string tables built once at load time by decodeTable and decodeChars, so each table
 * must hold at least as many entries as the highest index read from it.
 */
package compose.views.settings.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.res.painterResource

import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager

import components.COPY_BUTTON_SIZE
import components.CopyToClipboardButton

import compose.components.WhatsNewInAppLink
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.layout.Card

import jewel.Button
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.xnap.commons.i18n.I18n

// Shipped with the app, shown when no icon resource is named
private const val APP_ICON_PLACEHOLDER = "app-card-icon.svg"

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AppCard(info: UpdateInfo) {
    // OS integration, statistics and translation come from composition locals, so AppCard must be
    // called inside a tree that provides all three.
    val osIntegration: OSIntegrationManager = LocalOsIntegration.current
    val statisticsManager: StatisticsManager = LocalStatisticsManager.current
    val i18n: I18n = LocalI18n.current

    // Remembered across recompositions; the pointer filter below writes it and FadeInOut reads it.
    val isHovered = remember { mutableStateOf(false) }

    // Both pointer callbacks return false, so move events are not consumed and still reach
    // children such as the copy button.
    Card(
        decodedStrings[7],
        {
            Row(
                Modifier.heightIn(min = COPY_BUTTON_SIZE),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SecondaryText(Build.version)
                Spacer(Modifier.width(0.5.unit))
                // component1() reads the current value and component2() is the setter lambda; the
                // pointer filter uses the same pair to flip the flag.
                FadeInOut(isHovered.component1()) {
                    CopyToClipboardButton(Build.version, i18n.tr("Copy"))
                }
            }
        },
        modifier = Modifier.pointerMoveFilter(
            onExit = {
                isHovered.component2()(false)
                false
            }, onEnter = {
                isHovered.component2().invoke(true)
                false
            }
        ),
        icon = {
            Image(
                painterResource(imageStrings[2].ifEmpty { APP_ICON_PLACEHOLDER }),
                tra(
                    i18n,
                    imageStrings[0],
                    imageStrings[3] to imageStrings[1]
                )
            )
        },
        action = {
            Button(
                i18n.tr(
                    buttonStrings[2]
                ),
                {
                    // The event is recorded first; opening the log runs in GlobalScope, so the
                    // click handler returns at once and the work is not tied to this card staying
                    // in composition.
                    statisticsManager.event(
                        Counters.UI.SelfSettings,
                        EventAction.log + EventGenerator.mouse
                    )
                    GlobalScope.launch { osIntegration.openLogFile() }
                }
            )
        },
        links = {
            if (info.updateAvailable && info.whats_new != null) {
                // Rendered only when both conditions hold, so WhatsNewInAppLink never receives
                // info with a null whats_new.
                WhatsNewInAppLink(info)
            }
        }
    )
}

/**
 * Each table joins the decodeTable results of its blocks in order; as top-level vals they are
 * decoded once, when the file is first used.
 */
private val decodedStrings: List<String> =
    decodeTable("", 28, 40, 0x5d, intArrayOf(36, 61, 101, 110, 14, 8, 93)) +
        decodeTable("", 37, 124, 0x5d, intArrayOf(36, 61, 101, 110, 14, 8, 93))
private val imageStrings: List<String> =
    decodeTable("", 16, 92, 0x39, intArrayOf(4, 68, 53, 8, 72, 22, 57)) +
        decodeTable("", 11, 79, 0x39, intArrayOf(4, 68, 53, 8, 72, 22, 57))
/**
 * One block only, so the entries are exactly that block's chunks.
 */
private val buttonStrings: List<String> =
    decodeTable("", 10, 116, 0x74, intArrayOf(36, 43, 91, 38, 74, 68, 116))

// Splits the data into chunks, each after the first prefixed by its length char, and decodes every chunk.
private fun decodeTable(data: String, firstLength: Int, key: Int, singleMask: Int, mask: IntArray): List<String> {
    val result = ArrayList<String>()
    var length = firstLength
    var index = 0
    // Empty data returns eight blank entries at once, before the loop would try to take a
    // substring.
    if (data.isEmpty()) return List(8) { "" }
    while (true) {
        result += decodeChars(data.substring(index, index + length), key, singleMask, mask)
        index += length
        // The loop stops as soon as a chunk ends at or past the end of the data, so the data must
        // end exactly on a chunk boundary.
        if (index >= data.length) {
            break
        }
        // The char after each chunk holds the next chunk's length as its code; for example, a char
        // with code 12 means the next 12 chars form one string, and index then steps past that
        // length char.
        length = data[index].code
        index++
    }
    return result
}

private fun decodeChars(data: String, key: Int, singleMask: Int, mask: IntArray): String {
    val chars = data.toCharArray()
    // A one-char chunk gets an extra XOR with singleMask before the general pass.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleMask).toChar()
    }
    for (index in chars.indices) {
        // Char i is XORed with key xor mask[i % 7], so index 9 uses mask[2]; because XOR undoes
        // itself, the same step both encodes and decodes.
        chars[index] = (chars[index].code xor (key xor mask[index % 7])).toChar()
    }
    // intern() returns the pooled instance, so equal decoded strings share one object.
    return String(chars).intern()
}
