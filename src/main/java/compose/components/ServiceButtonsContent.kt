/*
 * Renders the action button for a service inside a row, choosing between two behaviours by whether
 * the service requires login. A login-required service gets a button that only sets the shared
 * dialog state to true, so the caller can open a connect dialog. Any other service gets a button
 * that records an analytics event and then launches a connect call in the supplied coroutine
 * scope. Both labels come from the string table built at file load and are passed through i18n
 * translation.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

// Strings are kept encoded in two blocks, each with its own key, and decoded once when the file is loaded.
@Suppress("UNCHECKED_CAST")
private val buttonStrings: Array<String> = run {
    // Six slots are filled in order through index, one per decoded chunk.
    val strings = arrayOfNulls<String>(6)
    var index = 0
    var data = ""
    var length = "".length
    // Only the first chunk's length is fixed here. Each later chunk's length is read from the
    // character just before it.
    var chunkLength = '\u0013'.code
    var offset = -1
    var key = 95
    if (data.isEmpty()) return@run Array(6) { "" }
    while (true) {
        // The increment moves past the length character. For example, a first chunk of length 19
        // reads characters 0 to 18, its length character sits at 19, and the next chunk starts at
        // 20.
        offset++
        strings[index++] = decodeButtonString(key, decodeButtonChars(data.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset < length) {
            chunkLength = data[offset].code
        } else if (key == 95) {
            data = ""
            length = "".length
            chunkLength = '%'.code
            offset = -1
            key = 25
        } else {
            break
        }
    }
    strings as Array<String>
}

/**
 * Only single-character chunks get an extra XOR with 0x2a. Longer chunks are returned unchanged.
 */
private fun decodeButtonChars(data: String): CharArray {
    val chars = data.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2a).toChar()
    }
    return chars
}

/**
 * The mask cycles every seven characters. For example, with key 95, index 0 XORs with 95 xor 120 =
 * 39, and index 8 XORs with 95 xor 43 = 116.
 */
private fun decodeButtonString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 120
            1 -> 43
            2 -> 124
            3 -> 34
            4 -> 16
            5 -> 41
            else -> 42
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning makes equal labels share one instance.
    return String(chars).intern()
}

/**
 * The constructor holds everything the buttons need, and invoke takes the row scope without using
 * it.
 */
internal class ServiceButtonsContent(
    private val service: Service<out ServiceInstance>,
    private val i18n: I18n,
    private val connectServiceDialogState: MutableState<Boolean>,
    private val statisticsManager: StatisticsManager,
    private val localScope: CoroutineScope,
    private val serviceManager: ServiceManager,
    private val osIntegrationManager: OSIntegrationManager
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        if (service.requiresLogin) {
            val text = i18n.tr(buttonStrings[3])
            // Keying remember on the state object reuses the same lambda across recompositions
            // until that object changes.
            val onClick = remember(connectServiceDialogState) { { connectServiceDialogState.value = true } }
            Button(text, onClick)
        } else {
            Button(i18n.tr(buttonStrings[2]), {
                // The event is recorded synchronously on the click, before the connect coroutine
                // is launched.
                statisticsManager.event(
                    Counters.UI.ServicesActions,
                    EventAction.add + EventData.Service(service.fusId) + EventSource.serviceTab + EventGenerator.mouse
                )
                localScope.launch {
                    // A fresh config is built on each click, and the connect call lives as long as
                    // localScope allows.
                    serviceManager.connect(service.id, DataloreServiceConfig(osIntegrationManager))
                }
            })
        }
    }
}
