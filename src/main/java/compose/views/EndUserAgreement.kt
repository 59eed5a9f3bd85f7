/*
 * Shows an end-user agreement screen: license text scrolls in a weighted body above a footer with
 * a statistics opt-in checkbox and two buttons. Accepting marks the agreement accepted, writes the
 * checkbox choice into the settings flow, then navigates to the main screen. Declining hides the
 * window and exits from a coroutine scope tied to this composition. Labels come from
 * ContentStrings, whose table is decoded once, when the object is first used.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import components.layout.ViewBody
import components.layout.ViewFooter
import components.layout.defaultViewContentPaddings
import components.layout.defaultViewFooterPaddings
import jewel.Button
import jewel.Checkbox
import jewel.unit
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen

@Composable
fun EndUserAgreement() {
    val endUserAgreementManager = LocalEndUserAgreementManager.current
    val statisticsManager = LocalStatisticsManager.current
    val settingsManager = LocalSettingsManager.current
    val window = LocalApplicationWindow.current
    val navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // Lets the decline handler launch exitGracefully from a click callback; the scope is cancelled
    // when this composable leaves the composition.
    val scope = rememberCoroutineScope()

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The top padding is forced to zero while start, end and bottom come from the defaults
        // resolved for left-to-right layout; weight(1f) gives the body the leftover height so the
        // footer stays below it.
        ViewBody(
            PaddingValues(
                start = defaultViewContentPaddings.calculateStartPadding(LayoutDirection.Ltr),
                top = 0.unit,
                end = defaultViewContentPaddings.calculateEndPadding(LayoutDirection.Ltr),
                bottom = defaultViewContentPaddings.calculateBottomPadding()
            ), Modifier.weight(1f), false
        ) {
            Column {
                LazyColumn(modifier = Modifier.padding(horizontal = 2.unit, vertical = 0.unit), verticalArrangement = Arrangement.Top) {
                    item {
                        Markdown { endUserAgreementManager.licenseText }
                    }
                }
            }
        }

        ViewFooter(Modifier.padding(defaultViewFooterPaddings)) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // The initial value is read from settings only once per composition, and the
                // choice is saved only when the accept button is pressed.
                val statsAllowed = remember { mutableStateOf(settingsManager.settings.value.statistics.enabled) }
                Checkbox(
                    tra(i18n, ContentStrings[10], ContentStrings[1] to ContentStrings[8]),
                    statsAllowed.value,
                    { statsAllowed.value = it },
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(2.unit))
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Button(i18n.tr(ContentStrings[14]), {
                        endUserAgreementManager.accepted = true
                        // Copies only the statistics enabled flag into a new settings value and
                        // leaves every other field as it was.
                        settingsManager.settings.update { current ->
                            return@update current.copy(
                                statistics = current.statistics.copy(enabled = statsAllowed.value)
                            )
                        }

                        navigator.navigate(Screen.Main, force = true)
                    }, primary = true)

                    Spacer(modifier = Modifier.size(1.unit))
                    Button(i18n.tr(ContentStrings[5]), {
                        // The window is hidden before the exit coroutine starts, and the call is
                        // skipped when there is no window.
                        window.window?.setVisible(false)
                        scope.launch {
                            window.exitGracefully(statisticsManager)
                        }
                    })
                }
            }
        }

    }
}

private object ContentStrings {
    /**
     * Built when the object is initialised, so every get reads the same finished table.
     */
    private val strings: Array<String?> = decodeAll()

    /**
     * Throws if the entry is null or the index is outside 0 to 16.
     */
    operator fun get(index: Int): String = strings[index]!!

    // Splits the packed data into length-prefixed chunks; the second part uses its own key
    private fun decodeAll(): Array<String?> {
        // Holds 17 slots, which count fills in order, one per chunk.
        val result = arrayOfNulls<String>(17)
        var count = 0
        var data = ""
        var length = data.length
        var chunkLength = 'J'.code
        var position = -1
        var key = 22
        var lastPart = false
        if (data.isEmpty()) return Array<String?>(17) { "" }
        // Each chunk is preceded by a length character except the first, whose length is preset.
        // For example, the first chunk covers 0 to chunkLength-1, its successor's length is read
        // at index chunkLength, and that chunk starts one past it.
        while (true) {
            position++
            result[count++] = decode(key, toChars(data.substring(position, position + chunkLength)))
            position += chunkLength
            if (position < length) {
                chunkLength = data[position].code
                continue
            }
            // When the first part runs out, the loop reloads data, chunk length and key for the
            // second part; running out again ends the loop.
            if (lastPart) break
            data = ""
            length = data.length
            chunkLength = 0x1c
            position = -1
            key = 58
            lastPart = true
        }
        return result
    }

    /**
     * A one-character chunk gets an extra xor with 0x41 before decode sees it.
     */
    private fun toChars(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 0x41).toChar()
        }
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The mask cycles through seven values by position, so index 8 uses the same mask as
            // index 1, and each character is xored with key xor mask.
            val mask = when (index % 7) {
                0 -> 58
                1 -> 81
                2 -> 103
                3 -> 104
                4 -> 75
                5 -> 107
                else -> 65
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        // Interning makes equal decoded strings share one instance.
        return String(chars).intern()
    }
}
