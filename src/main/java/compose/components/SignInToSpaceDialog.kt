/*
 * A dialog that asks for a Space organization address and signs in to it. The composable keeps the
 * typed url, a signing-in flag, an error message and a login-started flag in remembered state. It
 * hands setters for these to signInToSpace, which runs in a coroutine on serviceManager so the
 * dialog keeps recomposing while it connects. Texts come from three tables built by decodeTable.
 * One is built with the file, and the two inside objects are built on their first access. Once a
 * started login sees a null Space auth state, the dialog calls onCancel.
 */
package compose.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.manager.space
import compose.components.decorations.FadeInOut
import jewel.Input
import jewel.icons.Icon as JIcon
import jewel.icons.icon.Error
import jewel.icons.icon.Info
import androidx.compose.material.Icon
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.manager.ServiceManager
import org.xnap.commons.i18n.I18n
import unnamed.SECONDARY_TEXT_COLOR
import unnamed.WARNING_TEXT_COLOR
import jewel.unit
import kotlinx.coroutines.launch

/** Encoded texts of the dialog itself. */
private val dialogTexts = decodeTable(
    13, intArrayOf(60, 79, 85, 73, 123, 83, 21), 0x15,
    EncodedSegment("", 8, 81),
    EncodedSegment("", 6, 102),
)

/** Encoded texts of the sign-up link, decoded on first use. */
private object SignUpTexts {
    // Built the first time the footer reads it.
    val values = decodeTable(
        3, intArrayOf(112, 104, 20, 80, 117, 2, 121), 0x79,
        EncodedSegment("", 12, 34),
    )
}

/** Encoded texts of the dialog content, decoded on first use. */
private object ItemTexts {
    /**
     * Built the first time the input label reads it.
     */
    val values = decodeTable(
        10, intArrayOf(49, 59, 107, 3, 8, 93, 60), 0x3c,
        EncodedSegment("", 27, 7),
        EncodedSegment("", 74, 110),
    )
}

@Composable
fun SignInToSpaceDialog(
    onSignIn: (eventGenerator: EventGenerator) -> Unit,
    onSignUp: (eventGenerator: EventGenerator) -> Unit,
    onCancel: () -> Unit,
) {
    val serviceManager = LocalServiceManager.current
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current
    val focusRequester = remember { FocusRequester() }

    var url by remember {
        mutableStateOf("")
    }
    var signingIn by remember {
        mutableStateOf(false)
    }
    var loginStarted by remember {
        mutableStateOf(false)
    }
    // null means no error. Any string, even a blank one, marks the field as wrong and shows the
    // error icon.
    var errorMessage: String? by remember {
        mutableStateOf(null)
    }
    // Collected as state, so the already-connected check uses the list current at the moment of
    // the click.
    val loggedAccounts by serviceManager.space.serviceInstances.collectAsState()
    // Kept as State and read only inside the content lambda.
    val accountSpaceState = LocalAccountManager.current.space.authState.collectAsState()
    Dialog(
        title = i18n.tr(dialogTexts[7]),
        onPrimaryAction = {
            serviceManager.launch {
                // The url is passed as a lambda, so the address is read when the coroutine runs
                // rather than when the click handler is built.
                signInToSpace(
                    i18n,
                    loggedAccounts,
                    serviceManager,
                    onSignIn,
                    it,
                    { value -> signingIn = value },
                    { value -> errorMessage = value },
                    { url },
                    { loginStarted = it }
                )
            }
        },
        primaryButton = i18n.tr(dialogTexts[6]),
        dismissButton = i18n.tr(dialogTexts[11]),
        onDismissAction = { onCancel() },
        footerContent = {
            val resourceText = i18n.tr(SignUpTexts.values[1])
            TaggedText(
                resourceText,
                onLinkClick = {
                    onSignUp(EventGenerator.mouse)
                }
            )
        },
        enabled = !signingIn,
        content = {
            if (accountSpaceState.value == null && loginStarted) {
                onCancel.invoke()
            }

            Column {
                // The three icons are stacked in one spot, so the fades swap them in place. The
                // info icon shows only when there is neither a loader nor an error.
                Box {
                    FadeInOut(signingIn) {
                        Loader {}
                    }
                    FadeInOut(errorMessage != null) {
                        Icon(JIcon.Error, "error", tint = WARNING_TEXT_COLOR.current)
                    }
                    FadeInOut(!signingIn && errorMessage == null) {
                        Icon(JIcon.Info, "hint", tint = SECONDARY_TEXT_COLOR.current)
                    }
                }
                Spacer(Modifier.height(0.75.unit))
                // Any edit clears the error, so the field stops being red as soon as the user
                // types.
                Input(
                    url,
                    onValueChange = {
                        url = it
                        errorMessage = null
                    },
                    label = ItemTexts.values[1],
                    isError = errorMessage != null,
                    modifier = Modifier.focusRequester(focusRequester)
                )
            }

        }
    )
    // Keyed on Unit, so this runs once when the dialog enters composition and focuses the address
    // field.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }
}

/**
 * Signs in to the Space organization at the address that [url] gives: an empty address, or one already connected,
 * is refused with an error; otherwise the sign-in starts, [onSignIn] records it and [setSigningIn] shows it until it ends.
 */
private suspend fun signInToSpace(
    i18n: I18n,
    loggedAccounts: List<SpaceServiceInstance>,
    serviceManager: ServiceManager,
    onSignIn: (EventGenerator) -> Unit,
    generator: EventGenerator,
    setSigningIn: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    url: () -> String,
    setLoginStarted: (Boolean) -> Unit,
) {
    // Whitespace and trailing slashes are dropped, so " a/b// " becomes "a/b".
    val address = url().trim().trimEnd('/')
    // Connected instances are compared with their trailing slashes removed, so a connected "a/b/"
    // blocks "a/b".
    if (address.isEmpty() || loggedAccounts.any { it.instanceUrl.trimEnd('/') == address }) {
        setError("")
        return
    }
    // The attempt is reported before connecting, so it is recorded even if the connection fails.
    onSignIn(generator)
    setSigningIn(true)
    try {
        serviceManager.connectSpace(address)
        // This is set only after connectSpace returns without throwing.
        setLoginStarted(true)
    } catch (e: Exception) {
        // Cancellation is rethrown so that a cancelled coroutine is not shown as a sign-in error.
        if (e is kotlinx.coroutines.CancellationException) throw e
        setLoginStarted(false)
        // An exception without a message still sets a non-null error.
        setError(e.message ?: "")
    } finally {
        // Runs after success, failure and cancellation alike, so the loader and the disabled
        // primary button always clear.
        setSigningIn(false)
    }
}

/** One encoded block of a text table: [data] holds length-prefixed chunks, the first chunk is [firstLength] long. */
private class EncodedSegment(val data: String, val firstLength: Int, val key: Int)

/** Decodes the chunks of all [segments] in order into a table of [size] texts. */
@Suppress("UNCHECKED_CAST")
private fun decodeTable(size: Int, masks: IntArray, singleCharMask: Int, vararg segments: EncodedSegment): Array<String> {
    val table = arrayOfNulls<String>(size)
    /**
     * The index runs on across segments, so each segment fills the slots right after the previous
     * one.
     */
    var next = 0
    for (segment in segments) {
        if (segment.data.isEmpty()) return Array(size) { "" }
        // The first chunk is [0, firstLength), and the char at firstLength holds the next length.
        // For example, with 8, chunk 1 starts at 9 and runs for that many chars.
        var length = segment.firstLength
        var index = -1
        while (true) {
            index++
            table[next++] = decodeText(segment.data.substring(index, index + length), segment.key, masks, singleCharMask)
            index += length
            if (index >= segment.data.length) {
                break
            }
            length = segment.data[index].code
        }
    }
    /**
     * The cast holds only when the chunks fill all size slots.
     */
    return table as Array<String>
}

/** XORs every char with [key] and a position mask; a single char is masked once more first. */
private fun decodeText(encoded: String, key: Int, masks: IntArray, singleCharMask: Int): String {
    val chars = encoded.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor singleCharMask).toChar()
    }
    for (index in chars.indices) {
        // The mask is picked by index modulo the table size. For example, with ItemTexts, index 9
        // uses masks[2] = 107, and 10 xor 107 = 97.
        chars[index] = (chars[index].code xor (key xor masks[index % masks.size])).toChar()
    }
    return String(chars).intern()
}
