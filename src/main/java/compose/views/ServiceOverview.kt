/*
 * Renders the overview screen for one service, looked up by id from the service manager, and the
 * string tables its labels and analytics events read. The footer either opens a sign-in dialog,
 * for services that require login, or starts a connect call in a coroutine. The body shows the
 * product description and one link row per additional link, and each link click sends an analytics
 * event. A remembered flag controls the sign-in dialog, which the composable renders after the
 * main view. Each table is an object that fills its values once, on first access, by XOR-ing each
 * character with a fixed key combined with a repeating seven-entry mask.
 */
package compose.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.analytics.EventSource
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.l10nMaybe
import com.jetbrains.toolbox.i18n.tra

import components.layout.View
import components.layout.ViewDelimiter

import compose.components.SignInToSpaceDialog
import compose.components.ToolLink
import compose.components.ToolLinksList
import compose.jewel.SimpleHtmlView

import jewel.Button

import kotlinx.coroutines.launch

// Encoded string table for the register event of the sign-in dialog.
private val registerEventStrings = object : Any() {
    // Character i is XOR-ed with the key xor mask[i % 7]. For example, key 13 with mask[0] = 124
    // gives 113 for the first character of every chunk.
    private val mask = intArrayOf(124, 27, 100, 25, 81, 25, 67)
    // Declared after mask because decodeAll reads mask during initialisation; swapping the two
    // would run decoding before mask is assigned.
    private val values: Array<String?> = decodeAll()

    // Valid indices are 0 and 1 here; any other index throws, and the cast fails on a null slot.
    operator fun get(index: Int): String = values[index] as String

    // The data is a run of chunks: the first chunk's length is the initial chunk value, and the
    // character after each chunk gives the next chunk's length as its char code.
    private fun decodeAll(): Array<String?> {
        val result = arrayOfNulls<String>(2)
        var count = 0
        val data = ""
        val length = data.length
        var chunk = 5
        var position = -1
        // With no data, returns two empty strings and skips decoding entirely.
        if (data.isEmpty()) return Array<String?>(2) { "" }
        while (true) {
            position++
            result[count++] = decodeRegisterEventString(13, splitRegisterEventChars(data.substring(position, position + chunk)))
            position += chunk
            if (position >= length) {
                break
            }
            // This length character is not part of any string; the increment at the top of the
            // loop steps past it.
            chunk = data[position].code
        }
        return result
    }

        // Only a one-character chunk gets an extra XOR with 67 before the mask pass; longer chunks
        // pass through unchanged.
        private fun splitRegisterEventChars(text: String): CharArray {
           val chars = text.toCharArray()
            if (chars.size < 2) {
               chars[0] = (chars[0].code xor 67).toChar()
            }
    return chars
       }
        // XOR is its own inverse, so the same routine both encodes and decodes; the chars array is
        // overwritten in place.
        private fun decodeRegisterEventString(key: Int, chars: CharArray): String {
           val size = chars.size

        for (index in 0 until size) {
           val original = chars[index]
            val maskValue = mask[index % 7]
            val combinedKey = key xor maskValue
            val decodedCode = original.code xor combinedKey
            val decoded = decodedCode.toChar()
           chars[index] = decoded
        }

    // Interning returns the canonical instance, so equal decoded strings share one object.
    return String(chars).intern()
    }


}

    /**
     * Reads all managers from composition locals on every composition, so the function must run
     * inside providers for each of them.
     */
    @Composable
fun ServiceOverview(serviceId: String) {
    val statisticsManager = LocalStatisticsManager.current
    val serviceManager = LocalServiceManager.current
    val accountManager = LocalAccountManager.current
    val space = accountManager.space
    val i18n = LocalI18n.current
    // Coroutines launched here are cancelled when this composable leaves the composition.
    val scope = rememberCoroutineScope()
    val osIntegrationManager = LocalOsIntegration.current

    // Remembered so the dialog stays open across recompositions until its dismiss callback clears
    // it.
    var connectSpaceDialogState by remember { mutableStateOf(false) }

    // Precondition: serviceId must resolve to a service, or composition throws.
    val service = serviceManager.getService(serviceId)!!

    // Collecting the instances as state recomposes the footer when the list goes from empty to
    // non-empty, which switches the label.
    val hasInstances = service.serviceInstances.collectAsState().value.isNotEmpty()

    View(
        footerContent = if (service.requiresLogin) {
            {
                // Both branches pass the service name as a placeholder value, but each uses its
                // own template and key entries from the table.
                val text = if (hasInstances) {
                    i18n.tra(serviceLoginStrings[1], serviceLoginStrings[4] to service.info.value.name)
                } else {
                    i18n.tra(serviceLoginStrings[3], serviceLoginStrings[0] to service.info.value.name)
                }
                // The button only opens the sign-in dialog; no connect call happens from this
                // branch.
                Button(text, { connectSpaceDialogState = true }, primary = true)
            }
        } else {
            {
                Button(
                    i18n.tr(serviceStrings[0]),
                    {
                        // Builds a new config on each click; the click handler returns before
                        // connect completes.
                        scope.launch { serviceManager.connect(serviceId, DataloreServiceConfig(osIntegrationManager)) }
                    },
                    primary = true
                )
            }
        },
        content = {
            SimpleHtmlView(
                l10nMaybe(
                    service.info.value.productOverview.htmlDescription,
                    service.info.value.productOverview.htmlDescriptionTranslated
                )
            )
            ViewDelimiter()

            ToolLinksList {
                // One link row per additional link, in list order; name and URL each go through
                // l10nMaybe with their translated variant.
                for (link in service.info.value.productOverview.additionalLinks) {
                    ToolLink(ApplicationManagerModelAdditionalLink(
                        link.type,
                        l10nMaybe(link.name, link.nameTranslated),
                        l10nMaybe(link.link, link.linkTranslated)
                    )) {
                        // Fires only when the link is clicked, tagging the event with the
                        // service's fusId and the link's type.
                        statisticsManager.event(
                            Counters.UI.ServicesOpenWebsite, EventAction.open + EventGenerator.mouse + EventData.Service(service.fusId) +
                                    EventData.Link(link.type)
                        )
                    }
                }
            }
        }
    )


    // The three callbacks are, in order, login tracking, register tracking and dismissal.
    if (connectSpaceDialogState) {
        SignInToSpaceDialog(
            { eventGenerator ->
                statisticsManager.event(
                    Counters.UI.ServicesActions, EventAction.login + EventData.Service(loginEventStrings[0]) + EventSource.serviceOverview + eventGenerator
                )
            },
            { eventGenerator ->
                statisticsManager.event(
                    Counters.UI.ServicesActions, EventAction.register + EventData.Service(registerEventStrings[0]) + EventSource.serviceOverview + eventGenerator
                )
            },
            {
                // Clearing the flag first removes the dialog on the next recomposition, and then
                // any pending login is cancelled.
                connectSpaceDialogState = false
                space.cancelLogin()
            }
        )
    }
}

// Encoded string table for the connect button of services without login.
private val serviceStrings = object : Any() {
    // Same scheme with key 19, so the first character's combined key is 19 xor 35 = 48.
    private val mask = intArrayOf(35, 110, 17, 110, 79, 62, 100)
    private val values: Array<String?> = decodeAll()

    operator fun get(index: Int): String = values[index] as String

    private fun decodeAll(): Array<String?> {
        val result = arrayOfNulls<String>(2)
        var count = 0
        val data = ""
        val length = data.length
        var chunk = 5
        var position = -1
        // With no data, every slot holds an empty string.
        if (data.isEmpty()) return Array<String?>(2) { "" }
        while (true) {
            position++
            result[count++] = decodeString(19, splitChars(data.substring(position, position + chunk)))
            position += chunk
            if (position >= length) {
                break
            }
            chunk = data[position].code
        }
        return result
    }

        private fun splitChars(text: String): CharArray {
           val chars = text.toCharArray()
            if (chars.size < 2) {
               // A one-character chunk is XOR-ed with 100 here.
               chars[0] = (chars[0].code xor 100).toChar()
            }
    return chars
       }
        private fun decodeString(key: Int, chars: CharArray): String {
           val size = chars.size

        for (index in 0 until size) {
           val original = chars[index]
            val maskValue = mask[index % 7]
            val combinedKey = key xor maskValue
            val decodedCode = original.code xor combinedKey
            val decoded = decodedCode.toChar()
           chars[index] = decoded
        }

    return String(chars).intern()
    }


}

// Encoded string table for the login event of the sign-in dialog.
private val loginEventStrings = object : Any() {
    // Same scheme with key 90, so the first combined key is 90 xor 11 = 81.
    private val mask = intArrayOf(11, 10, 7, 30, 4, 2, 13)
    private val values: Array<String?> = decodeAll()

    operator fun get(index: Int): String = values[index] as String

    private fun decodeAll(): Array<String?> {
        val result = arrayOfNulls<String>(2)
        var count = 0
        val data = ""
        val length = data.length
        var chunk = 5
        var position = -1
        if (data.isEmpty()) return Array<String?>(2) { "" }
        while (true) {
            position++
            result[count++] = decodeLoginEventString(90, splitLoginEventChars(data.substring(position, position + chunk)))
            position += chunk
            if (position >= length) {
                break
            }
            chunk = data[position].code
        }
        return result
    }

        private fun splitLoginEventChars(text: String): CharArray {
           val chars = text.toCharArray()
            if (chars.size < 2) {
               // A one-character chunk is XOR-ed with 13 here.
               chars[0] = (chars[0].code xor 13).toChar()
            }
    return chars
       }
        private fun decodeLoginEventString(key: Int, chars: CharArray): String {
           val size = chars.size

        for (index in 0 until size) {
           val original = chars[index]
            val maskValue = mask[index % 7]
            val combinedKey = key xor maskValue
            val decodedCode = original.code xor combinedKey
            val decoded = decodedCode.toChar()
           chars[index] = decoded
        }

    return String(chars).intern()
    }


}

// Encoded string table for the login button of services that require login.
private val serviceLoginStrings = object : Any() {
    // The first combined key is 106 xor 29 = 119 in the first segment and 40 xor 29 = 53 in the
    // second.
    private val mask = intArrayOf(29, 7, 26, 32, 109, 55, 58)
    private val values: Array<String?> = decodeAll()

    operator fun get(index: Int): String = values[index] as String

    // The table is stored in two segments, each with its own key.
    private fun decodeAll(): Array<String?> {
        // The two segments together fill five slots; count is not reset between segments, so the
        // second segment continues where the first stopped.
        val result = arrayOfNulls<String>(5)
        var count = 0
        var data = ""
        var length = data.length
        var chunk = 7
        var position = -1
        var key = 106
        var lastSegment = false
        // Only the first segment's data is checked here; if it is empty, all five slots become
        // empty strings.
        if (data.isEmpty()) return Array<String?>(5) { "" }
        while (true) {
            position++
            result[count++] = decodeServiceLoginString(key, splitServiceLoginChars(data.substring(position, position + chunk)))
            position += chunk
            // While chunks remain in the current segment, read the next length and keep decoding
            // with the same key.
            if (position < length) {
                chunk = data[position].code
                continue
            }
            // Reaching the end of the second segment ends decoding.
            if (lastSegment) {
                break
            }
            // Switch to the second segment: new data, first chunk length 23, position reset so the
            // loop's increment lands on index 0, and key 40.
            data = ""
            length = data.length
            chunk = 23
            position = -1
            key = 40
            lastSegment = true
        }
        return result
    }

        private fun splitServiceLoginChars(text: String): CharArray {
           val chars = text.toCharArray()
            if (chars.size < 2) {
               // A one-character chunk is XOR-ed with 58 here.
               chars[0] = (chars[0].code xor 58).toChar()
            }
    return chars
       }
        private fun decodeServiceLoginString(key: Int, chars: CharArray): String {
           val size = chars.size

        for (index in 0 until size) {
           val original = chars[index]
            val maskValue = mask[index % 7]
            val combinedKey = key xor maskValue
            val decodedCode = original.code xor combinedKey
            val decoded = decodedCode.toChar()
           chars[index] = decoded
        }

    return String(chars).intern()
    }


}
