/*
 * Builds the collapsible proxy settings section. It contains a toggle that turns the proxy on,
 * and, while the proxy is on, a type selector, the form that matches the chosen type, and the
 * authentication fields. Every part reads one settings snapshot collected from the settings
 * manager's flow and writes back through the manager, so any change recomposes the section. Each
 * type-specific fade block receives a callback that wraps the section and runs when its animation
 * ends. Labels come from two file-level tables built when the file loads: buildStringTable joins
 * two packed sources for each table, and each source has its own key.
 */
package compose.views.settings.components

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalSettingsManager
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.form.BooleanPreference
import compose.components.form.CollapsibleSection

// Encoded string tables, decoded when the file is loaded
private val proxyStrings: Array<String> = buildStringTable(
    size = 10,
    firstSource = "", firstChunk = '\u0005'.code, firstKey = 53,
    secondSource = "", secondChunk = '\u001c'.code, secondKey = 85,
    decode = ::decodeProxyString,
)

/**
 * This second table has 13 entries, uses keys 115 and 104, and is unmasked by decodeSectionString.
 * The toggle label uses entries 6 and 9.
 */
private val sectionStrings: Array<String> = buildStringTable(
    size = 13,
    firstSource = "", firstChunk = '\u001c'.code, firstKey = 115,
    secondSource = "", secondChunk = '2'.code, secondKey = 104,
    decode = ::decodeSectionString,
)

/**
 * expanded and onClick go straight to CollapsibleSection, so the caller owns the open or closed
 * state. columnModifier only styles the inner column.
 */
@Composable
fun ProxySection(
    onClick: () -> Unit,
    columnModifier: Modifier = Modifier,
    expanded: Boolean = false,
) {

    val settingsManager = LocalSettingsManager.current
    // collectAsState subscribes to the settings flow. settingsState itself is passed to the child
    // forms so they read the live value, while settings is the delegated snapshot used in this
    // function.
    val settingsState = settingsManager.settings.collectAsState()
    val settings by settingsState
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current

    // This map is rebuilt on every recomposition, and DISABLED has no description entry.
    val proxyTypeDescriptions = mapOf(
        ProxyType.SYSTEM to i18n.tr(proxyStrings[3]),
        ProxyType.AUTOMATIC to i18n.tr(proxyStrings[4]),
        ProxyType.HTTP to i18n.tr(proxyStrings[5]),
        ProxyType.SOCKS to i18n.tr(proxyStrings[2])
    )

    CollapsibleSection(
        title = i18n.tr(proxyStrings[0]),
        expanded = expanded,
        onHeaderClick = onClick,
        content = { section ->
            Column(
                modifier = columnModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A stored type of DISABLED is shown, and saved on toggle, as SYSTEM, so the
                // selector and the type blocks never receive DISABLED. Example: with DISABLED
                // stored and enabled false, turning the toggle on writes enabled=true and
                // type=SYSTEM in a single copy.
                val proxyType =
                    if (settings.proxy.type == ProxyType.DISABLED) ProxyType.SYSTEM
                    else settings.proxy.type

                // Enable/Disable proxy toggle
                BooleanPreference(
                    text = if (settings.proxy.enabled) {
                        // The toggle label switches between two table entries depending on whether
                        // the proxy is on.
                        i18n.tr(sectionStrings[6])
                    } else {
                        i18n.tr(sectionStrings[9])
                    },
                    value = settings.proxy.enabled,
                    onChange = { enabled ->
                        settingsManager.update { current ->
                            current.copy(proxy = current.proxy.copy(enabled = enabled, type = proxyType))
                        }
                    },
                )

                // Proxy details with FadeInOut
                FadeInOut(
                    visible = settings.proxy.enabled,
                    onAnimationEnd = ProxyCollapsibleVisibility(section),
                    content = {
                        ProxyTypeSelector(
                            proxyType = proxyType,
                            proxyTypeDescriptions = proxyTypeDescriptions,
                            i18n = i18n,
                            settingsManager = settingsManager
                        )(this)
                    },
                )

                // Type-specific content components
                Box(
                    modifier = Modifier.animateContentSize(animationSpec = defaultTween()),
                    contentAlignment = Alignment.TopStart
                ) {
                    // At most one of these three blocks is visible, because each one tests a
                    // different type. The Box animates its own size while one block fades out and
                    // another fades in.
                    FadeInOut(
                        visible = settings.proxy.enabled && proxyType == ProxyType.SYSTEM,
                        onAnimationEnd = ProxyCollapsibleLinkVisibility(section),
                        content = {
                            SystemProxyContent(
                                i18n = i18n,
                                osIntegration = osIntegration
                            )(this)
                        },
                    )

                    // AUTOMATIC shows a single URL field that reads the live settingsState.
                    FadeInOut(
                        visible = settings.proxy.enabled && proxyType == ProxyType.AUTOMATIC,
                        onAnimationEnd = CollapsibleVisibilityCallback(section),
                        content = {
                            ProxyUrlField(
                                i18n = i18n,
                                settingsState = settingsState,
                                settingsManager = settingsManager
                            )(this)
                        },
                    )

                    // HTTP and SOCKS share the host and port form; the chosen type only changes
                    // what is stored in settings.
                    FadeInOut(
                        visible = settings.proxy.enabled && (proxyType == ProxyType.HTTP || proxyType == ProxyType.SOCKS),
                        onAnimationEnd = EnsureVisibleCallback(section),
                        content = {
                            ProxyHostPortFields(
                                i18n = i18n,
                                settingsState = settingsState,
                                settingsManager = settingsManager
                            )(this)
                        },
                    )
                }

                // The typed password is kept only in this remembered state. It starts empty each
                // time the section enters composition and is not read back from settings here.
                var password by remember { mutableStateOf("") }
                // The authentication fields show whenever the proxy is on, whatever its type, and
                // pass no animation-end callback.
                FadeInOut(
                    visible = settings.proxy.enabled,
                    content = {
                        AuthContent(
                            i18n = i18n,
                            settings = settings,
                            settingsManager = settingsManager,
                            password = password,
                            onPasswordChange = { password = it },
                        )
                    },
                )
            }
        },
    )
}

// Splits the encoded sources into length-prefixed chunks and decodes each one
private fun buildStringTable(
    size: Int,
    firstSource: String,
    firstChunk: Int,
    firstKey: Int,
    secondSource: String,
    secondChunk: Int,
    secondKey: Int,
    decode: (Int, String) -> String,
): Array<String> {
    val table = arrayOfNulls<String>(size)
    var count = 0
    var source = firstSource
    var chunk = firstChunk
    var key = firstKey
    // When the first source is used up, the loop switches to the second source with that source's
    // first chunk length and key, and resets index. When the second source runs out, the loop
    // stops.
    var onSecondSource = false
    // index starts at -1 because each pass skips one char, the length prefix, before it cuts a
    // chunk. Example: a first chunk of 5 takes chars 0..4, index moves to 5, the char there is the
    // next length, and the next chunk starts at 6.
    var index = -1
    // Only the first source is checked for emptiness. If it is empty, the whole table is empty
    // strings.
    if (source.isEmpty()) return Array(size) { "" }
    while (true) {
        index++
        table[count++] = decode(key, source.substring(index, index + chunk))
        index += chunk
        if (index < source.length) {
            chunk = source[index].code
        } else if (!onSecondSource) {
            source = secondSource
            chunk = secondChunk
            key = secondKey
            onSecondSource = true
            index = -1
        } else {
            break
        }
    }
    // The cast assumes every slot was filled, so the two sources together must hold exactly size
    // chunks.
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

/**
 * Unmasks one chunk of proxyStrings. A one-char chunk gets an extra xor, then each char is xored
 * with the key xor a mask that repeats every 7 positions.
 */
private fun decodeProxyString(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x2b).toChar()
    }
    for (i in chars.indices) {
        // Example: with key 53 at position 0, the char is xored with 53 xor 41 = 28.
        val mask = when (i % 7) {
            0 -> 41
            1 -> 76
            2 -> 37
            3 -> 39
            4 -> 24
            5 -> 4
            else -> 43
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}

/**
 * Follows the same scheme as decodeProxyString, with its own single-char xor and its own 7-entry
 * mask table; it serves sectionStrings.
 */
private fun decodeSectionString(key: Int, text: String): String {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x73).toChar()
    }
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 92
            1 -> 19
            2 -> 39
            3 -> 97
            4 -> 91
            5 -> 68
            else -> 115
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Strings are interned, so equal decoded strings share one instance.
    return String(chars).intern()
}
