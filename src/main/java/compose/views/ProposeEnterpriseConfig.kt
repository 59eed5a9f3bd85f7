/*
 * Shows a screen that offers to adopt an enterprise configuration suggested from a link. The
 * screen shows the company name and logo, the server link, and, when the configuration carries
 * HTTPS certificates, a lock icon whose popup lists them. Confirming logs out the current
 * enterprise account, accepts the configuration and starts a login with it, then leaves the
 * screen. Dismissing only leaves the screen. The labels come from three private holders, each
 * filling a string array once. Filling uses unpackStrings to split a packed string into chunks and
 * xorDecode to turn each chunk into text.
 */
package compose.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.enterprise
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.util.fingerprint
import com.jetbrains.toolbox.util.sha256

import components.layout.ViewTopSpacer
import components.layout.defaultViewContentPaddings

import compose.components.Link
import compose.components.TaggedText
import compose.components.form.ContextHelp
import compose.components.layout.Zebra
import compose.jewel.NavigateBackHotkeyEffect

import jewel.Button
import jewel.Icon
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.unit
import jewel.icons.icon.Lock

import kotlinx.coroutines.launch

import navigation.LocalNavigator

import org.xnap.commons.i18n.I18n

import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion

/**
 * Reading this getter initialises ProposeEnterpriseConfigStrings on first access, so its arrays
 * are filled before the first label is needed.
 */
private val strings: Array<String>
    get() = ProposeEnterpriseConfigStrings.strings

/** Splits a packed string into length-prefixed chunks and decodes each chunk into [out]. */
private fun unpackStrings(
    packed: String,
    firstLength: Int,
    out: Array<String?>,
    start: Int,
    decode: (String) -> String
): Int {
    // count is the next free slot of out and is returned, so a second call can continue where the
    // first stopped; pos starts at -1 so the first increment lands on index 0.
    var count = start
    var pos = -1
    var length = firstLength
    // For an empty packed string, every slot of out gets "", including slots before start, and
    // start comes back unchanged.
    if (packed.isEmpty()) { out.fill(""); return start }
    while (true) {
        pos++
        out[count++] = decode(packed.substring(pos, pos + length))
        pos += length
        // Stopping once pos reaches the end means the last chunk must end exactly at the end of
        // packed.
        if (pos >= packed.length) return count
        length = packed[pos].code
    }
}

/** Reverses the xor encoding of a single chunk. */
private fun xorDecode(chunk: String, singleCharMask: Int, key: Int, table: IntArray): String {
    // Works on a copy of the chunk, so the caller's string is untouched; an empty chunk would fail
    // on chars[0].
    val chars = chunk.toCharArray()
    // A one-char chunk is xored with singleCharMask first, then it goes through the same
    // per-position xor as longer chunks.
    if (chars.size < 2) chars[0] = (chars[0].code xor singleCharMask).toChar()
    for (index in chars.indices) {
        // The mask repeats every 7 positions: the char at index 9 uses key xor table[2], as does
        // index 2.
        chars[index] = (chars[index].code xor (key xor table[index % 7])).toChar()
    }
    // Interning makes equal decoded texts share one String instance.
    return String(chars).intern()
}

/**
 * Fills 24 slots in two passes with different keys; the second pass starts at the slot count the
 * first pass returned.
 */
private object ProposeEnterpriseConfigStrings {
    private val table = intArrayOf(61, 75, 104, 80, 93, 85, 92)

    val strings: Array<String>

    init {
        val decoded = arrayOfNulls<String>(24)
        val count = unpackStrings("", 29, decoded, 0) { xorDecode(it, 0x5c, 103, table) }
        unpackStrings("", 6, decoded, count) { xorDecode(it, 0x5c, 37, table) }
        @Suppress("UNCHECKED_CAST")
        strings = decoded as Array<String>
    }
}

/**
 * Holds the per-certificate labels of the trust-store popup, decoded in two passes into 13 slots
 * the first time the popup content reads them.
 */
private object CertificateDetailsStrings {
    private val table = intArrayOf(42, 75, 106, 58, 100, 65, 34)

    val strings: Array<String>

    init {
        val decoded = arrayOfNulls<String>(13)
        val count = unpackStrings("", 50, decoded, 0) { xorDecode(it, 0x22, 87, table) }
        unpackStrings("", 15, decoded, count) { xorDecode(it, 0x22, 105, table) }
        @Suppress("UNCHECKED_CAST")
        strings = decoded as Array<String>
    }
}

/**
 * Holds two texts in one pass; slot 1 is the lock icon's content description.
 */
private object LockIconStrings {
    private val table = intArrayOf(119, 22, 114, 120, 40, 72, 4)

    val strings: Array<String>

    init {
        val decoded = arrayOfNulls<String>(2)
        unpackStrings("", 37, decoded, 0) { xorDecode(it, 4, 100, table) }
        @Suppress("UNCHECKED_CAST")
        strings = decoded as Array<String>
    }
}

/**
 * Reads the navigator, managers, translator and layout direction from composition locals, so it
 * must run inside a tree that provides them.
 */
@Composable
fun ProposeEnterpriseConfig(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
    val navigator = LocalNavigator.current
    val enterpriseConfigManager: EnterpriseConfigManager = LocalEnterpriseConfigManager.current
    val accountManager: AccountManager = LocalAccountManager.current
    val i18n: I18n = LocalI18n.current
    val layoutDirection = LocalLayoutDirection.current
    val enterprise = accountManager.enterprise
    // Collecting the active enterprise account as state recomposes the screen when it changes; the
    // value read here is the one the OK handler later logs out.
    val activeAccountState = enterprise.activeAccount.collectAsState()
    val activeAccount = activeAccountState.value
    // Installs the back hotkey for this screen.
    NavigateBackHotkeyEffect()
    // Top padding is zero because ViewTopSpacer below supplies the top gap; start and end follow
    // the layout direction.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = defaultViewContentPaddings.calculateStartPadding(layoutDirection),
                top = 0.unit,
                end = defaultViewContentPaddings.calculateEndPadding(layoutDirection),
                bottom = defaultViewContentPaddings.calculateBottomPadding()
            )
    ) {
        ViewTopSpacer(MaterialTheme.colors.background)
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(1.unit, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(i18n.tr(strings[0]), style = MaterialTheme.typography.h1)
            ImageFromDataUrl(suggestion.config.companyLogoUrl, "", Modifier.size(16.unit))
            // The company name goes in as a named tag value that tra substitutes into the
            // translated template.
            TaggedText(tra(i18n, strings[21], strings[10] to suggestion.config.companyName))
            Row(verticalAlignment = Alignment.Bottom) {
                // The lock icon and its popup appear only when the trust store has at least one
                // certificate; otherwise the row shows just the server link.
                if (suggestion.config.httpsTrustStore.any()) {
                    // Popup visibility is remembered per composition, so it starts closed each
                    // time the screen is entered.
                    val showCerts = remember { mutableStateOf(false) }
                    ContextHelp(
                        expanded = showCerts.value,
                        onOpenRequest = { showCerts.value = true },
                        onDismissRequest = { showCerts.value = false },
                        tooltip = {
                            Zebra(interval = 1.unit) {
                                // Each certificate yields a heading, subject, issuer, start and
                                // end of validity as instants, and a SHA-256 fingerprint of its
                                // encoded form.
                                suggestion.config.httpsTrustStore.forEach { cert ->
                                    Text(i18n.tr(CertificateDetailsStrings.strings[8]), style = MaterialTheme.typography.h5)
                                    Label(i18n.tr(CertificateDetailsStrings.strings[1], cert.subjectDN.name))
                                    Label(i18n.tr(CertificateDetailsStrings.strings[12], cert.issuerDN.name))
                                    Label(i18n.tr(CertificateDetailsStrings.strings[11], cert.notBefore.toInstant().toString()))
                                    Label(i18n.tr(CertificateDetailsStrings.strings[10], cert.notAfter.toInstant().toString()))
                                    val fingerprint = cert.encoded.sha256().fingerprint()
                                    // a blank template would drop the fingerprint: show it alone then
                                    Label(i18n.tr(CertificateDetailsStrings.strings[5], fingerprint).ifEmpty { fingerprint })
                                }
                            }
                        },
                        modifier = Modifier.width(396.dp),
                        anchor = {
                            Icon(
                                imageVector = jewel.icons.Icon.Lock,
                                contentDescription = i18n.tr(LockIconStrings.strings[1]),
                                size = 2.unit,
                                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand)
                                    .clickable { showCerts.value = !showCerts.value },
                            )
                        }
                    )
                }
                Spacer(Modifier.width(0.5.unit))
                // The server URL is both the link target and its visible text, and it opens
                // outside the app.
                Link(url = suggestion.config.tbeServerUrl, text = suggestion.config.tbeServerUrl, openExternally = true)
            }
            Label(strings[3], modifier = Modifier.padding(vertical = 2.unit))
            val okText = i18n.tr(strings[19])
            // The work runs in a coroutine launched on the config manager. navigator.back() does
            // not wait for it, so the screen closes at once while logout, accepting and login go
            // on.
            Button(textContent = okText, primary = true, onClick = {
                enterpriseConfigManager.launch {
                    // Logs out the active enterprise account first, when there is one, so the new
                    // configuration's login does not run alongside the old session.
                    activeAccount?.id?.let { enterprise.logout(it) }
                    enterpriseConfigManager.acceptConfigFromLink(suggestion)
                    enterprise.initiateLogin(suggestion.config)
                }
                navigator.back()
            })
            val dismissText = i18n.tr(strings[22])
            // Dismissing accepts nothing and changes no account; it only navigates back.
            Button(textContent = dismissText, onClick = {
                navigator.back()
            })
        }
    }
}
