/*
 * Builds the account section of settings from account-manager state: a login prompt, a
 * pending-login card with troubleshooting, or the active account with switch, login and logout
 * buttons. A troubleshooting card replaces that section while the user enters a token by hand. It
 * offers a clickable span that copies the login URL; hovering that span changes its color and
 * cursor. A separate card shows an enterprise account with company details and a leave dialog.
 * Texts come from string tables decoded by decodeTable, most of them lazily on first use.
 */
package compose.views.settings.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalEnterpriseConfigManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import compose.components.Avatar
import compose.components.Link
import compose.components.Loader
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.form.DescriptionEntry
import compose.components.form.Field
import compose.components.form.LabelEntry
import compose.components.form.defaultFieldPaddings
import compose.components.layout.AccordionSwitch
import compose.components.layout.Card
import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Input
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.LINK_HOVER_COLOR

// Texts of this file are kept encoded; each table is a run of length-prefixed segments.
private val strings = decodeTable(
    14,
    { when (it) { 0 -> 9; 1 -> 7; 2 -> 75; 3 -> 41; 4 -> 9; 5 -> 36; else -> 110 } },
    Triple("", '1', 98),
    Triple("", '\n', 28),
)

/**
 * Decoded on first access, so the tables of cards never shown are not built.
 */
private val anonymousControlsStrings by lazy {
    decodeTable(
        8,
        { when (it) { 0 -> 31; 1 -> 40; 2 -> 102; 3 -> 85; 4 -> 106; 5 -> 111; else -> 112 } },
        Triple("", '\u000b', 72),
        Triple("", '\u001c', 43),
    )
}

private val authenticatingControlsStrings by lazy {
    decodeTable(
        8,
        { when (it) { 0 -> 113; 1 -> 6; 2 -> 76; 3 -> 49; 4 -> 81; 5 -> 120; else -> 8 } },
        Triple("", '\u000b', 111),
        Triple("", '2', 110),
    )
}

private val troubleshootingControlsStrings by lazy {
    decodeTable(
        2,
        { when (it) { 0 -> 14; 1 -> 79; 2 -> 71; 3 -> 96; 4 -> 51; 5 -> 80; else -> 110 } },
        Triple("", '\u000b', 4),
    )
}

private val enterpriseDescriptionStrings by lazy {
    decodeTable(
        10,
        { when (it) { 0 -> 26; 1 -> 127; 2 -> 53; 3 -> 92; 4 -> 71; 5 -> 124; else -> 30 } },
        Triple("", '\u0018', 55),
        Triple("", '8', 88),
    )
}

private val enterpriseControlsStrings by lazy {
    decodeTable(
        4,
        { when (it) { 0 -> 101; 1 -> 51; 2 -> 109; 3 -> 84; 4 -> 29; 5 -> 102; else -> 14 } },
        Triple("", '\u0011', 90),
        Triple("", '\u0006', 98),
    )
}

/**
 * Parts are decoded in order into one array and continue the slot count, so a table of size 8 with
 * two parts gets the first part's chunks, then the second's. Each part is (data, first chunk
 * length as a char code, key). Later chunks are preceded by a char holding their length. If any
 * part's data is empty, the whole result is an array of size empty strings and chunks already
 * decoded are dropped.
 */
@Suppress("UNCHECKED_CAST")
private fun decodeTable(size: Int, mask: (Int) -> Int, vararg parts: Triple<String, Char, Int>): Array<String> {
    val table = arrayOfNulls<String>(size)
    var count = 0
    for ((data, firstLength, key) in parts) {
        if (data.isEmpty()) return Array(size) { "" }
        var length = firstLength.code
        var index = -1
        while (true) {
            index++
            table[count++] = decodeString(key, data.substring(index, index + length), mask)
            index += length
            if (index >= data.length) break
            length = data[index].code
        }
    }
    return table as Array<String>
}

/**
 * Each char at index i is xored with key xor mask(i % 7), so positions 0 and 7 share a mask value.
 */
private fun decodeString(key: Int, segment: String, mask: (Int) -> Int): String {
    val chars = segment.toCharArray()
    // A single character gets one extra pass with the mask of the last position in the cycle.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor mask(6)).toChar()
    }
    for (i in chars.indices) {
        chars[i] = (chars[i].code xor (key xor mask(i % 7))).toChar()
    }
    return String(chars).intern()
}

/**
 * Shown when there is no login attempt and no active account; the Log in button records the
 * request before starting the login.
 */
@Composable
private fun AnonymousCard() {
    val jba = LocalAccountManager.current.jba

    val statisticsManager = LocalStatisticsManager.current
    val direction = LocalLayoutDirection.current
    val i18n = LocalI18n.current

    Field(
        paddings = PaddingValues(
            start = defaultFieldPaddings.calculateStartPadding(direction),
            top = 0.unit,
            end = defaultFieldPaddings.calculateEndPadding(direction),
            bottom = 0.unit,
        ),
        description = {
            DescriptionEntry {
                Button(textContent = i18n.tr("Log in"), onClick = {
                    statisticsManager.logLoginRequested()
                    jba.login()
                })
            }
        },
        content = {

            Row(
                modifier = Modifier.heightIn(min = 3.unit),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The row's minimum height matches the other cards, so switching between them
                // keeps the layout height steady.
                Text(i18n.tr(anonymousControlsStrings[4]))
            }
        }
    )
}

/**
 * Shown while a login attempt is in progress. Troubleshoot records the request and lets the caller
 * switch to the troubleshooting card. Cancel stops the login before notifying the caller.
 */
@Composable
internal fun AuthenticatingCard(onTroubleshootRequest: (() -> Unit)?, onLoginCancel: (() -> Unit)? = null) {
    val jba = LocalAccountManager.current.jba

    val direction = LocalLayoutDirection.current
    val i18n = LocalI18n.current
    val statisticsManager = LocalStatisticsManager.current

    Field(
        paddings = PaddingValues(
            start = defaultFieldPaddings.calculateStartPadding(direction),
            top = 0.unit,
            end = defaultFieldPaddings.calculateEndPadding(direction),
            bottom = 0.unit,
        ),
        description = {
            DescriptionEntry {
                Button(textContent = i18n.tr("Troubleshoot"), onClick = {
                    statisticsManager.logTroubleshootRequested()
                    onTroubleshootRequest?.invoke()
                })
                Button(textContent = i18n.tr("Cancel"), onClick = {
                    jba.cancelLogin()
                    onLoginCancel?.invoke()
                })
            }
        },
        content = {

            Row(
                modifier = Modifier.heightIn(min = 3.unit),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Loader(
                    text = i18n.tr(authenticatingControlsStrings[5]),
                    style = LocalTextStyle.current
                )
            }
        }
    )
}

/**
 * Converts the pointer position to a character offset through the last text layout. It returns
 * true only when an annotation tagged strings[4] covers that offset. With no layout yet it returns
 * false.
 */
internal fun copyButtonHovered(
    result: TextLayoutResult?,
    text: AnnotatedString,
    position: Offset
): Boolean {
    if (result == null) return false

    val offset = result.getOffsetForPosition(position)

    return text
        .getStringAnnotations(
            start = offset,
            end = offset,
        )
        .any {
            it.tag == strings[4]
        }
}

/**
 * Lets the user copy the login URL from a link-styled span and paste back a troubleshooting token
 * that is checked as it is typed.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun TroubleshootingCard(onTroubleshootEnd: () -> Unit) {
    val jba = LocalAccountManager.current.jba

    val direction = LocalLayoutDirection.current
    val i18n = LocalI18n.current

    var textState by rememberSaveable {
        mutableStateOf("")
    }

    // The loader shows while a token check is pending and is hidden by the check's callback or by
    // Cancel.
    var loaderState by remember { mutableStateOf(false) }
    // Holds the latest text layout from onTextLayout, which the hover and tap handlers need to map
    // positions to characters.
    val layoutResult = remember {
        mutableStateOf<TextLayoutResult?>(
            null
        )
    }
    val linkColor = MaterialTheme.colors.secondary
    val linkHoverColor = LINK_HOVER_COLOR.current
    // Color and cursor are state so hover changes recompose the text with the hover color and the
    // hand cursor.
    var color by remember { mutableStateOf(linkColor) }
    var cursor by remember { mutableStateOf(PointerIcon.Default) }
    // The first span carries the link color and a string annotation, and both are popped so the
    // trailing text gets neither.
    val troubleshootText = buildAnnotatedString {
        with(SpanStyle(color = color)) {
            pushStyle(this)
            pushStringAnnotation(
                tag = strings[12],
                annotation = strings[4]
            )
            append(i18n.tr(strings[5]))
            pop()
            pop()
        }
        append(" ")
        append(i18n.tr(strings[0]))
    }

    Field(
        paddings = PaddingValues(
            start = defaultFieldPaddings.calculateStartPadding(direction),
            top = 0.unit,
            end = defaultFieldPaddings.calculateEndPadding(direction),
            bottom = 0.unit,
        ),
        label = {
            LabelEntry {
                Text(
                    troubleshootText,
                    modifier = Modifier
                        .pointerHoverIcon(cursor)
                        .pointerMoveFilter(onMove = { position ->
                            if (copyButtonHovered(layoutResult.value, troubleshootText, position)) {
                                color = linkHoverColor
                                cursor = PointerIcon.Hand
                            } else {
                                color = linkColor
                                cursor = PointerIcon.Default
                            }
                            false
                        })
                        .pointerInput(Unit) {
                            // A tap copies the login URL only when it lands on the annotated span,
                            // by the same test as hovering.
                            detectTapGestures { position ->
                                if (copyButtonHovered(layoutResult.value, troubleshootText, position)) {
                                    jba.copyLoginUrl()
                                }
                            }
                        },
                    onTextLayout = { layoutResult.value = it },
                )
            }
        },
        description = {
            DescriptionEntry {
                // Cancel also hides the loader, so a check still pending does not leave a spinner
                // behind.
                Button(textContent = i18n.tr("Cancel"), onClick = {
                    loaderState = false
                    onTroubleshootEnd()
                })
            }
        },
        content = {
            var errorState by rememberSaveable { mutableStateOf(false) }
            Input(
                value = textState,
                modifier = Modifier.width(TextFieldDefaults.MinWidth),
                onValueChange = { value ->
                    textState = value
                    errorState = false
                    loaderState = true
                    jba.authenticateWithTroubleshootingToken(value) { success ->
                        loaderState = false
                        // On success the card closes itself through onTroubleshootEnd; on failure
                        // the field is marked in error and the text stays for editing.
                        if (success) onTroubleshootEnd() else errorState = true
                    }
                },
                label = i18n.tr(troubleshootingControlsStrings[1]),
                isError = errorState,
            )
            FadeInOut(
                visible = loaderState,
                modifier = Modifier.offset(x = 1.unit).fillMaxHeight().align(Alignment.CenterVertically)
            ) {
                CircularProgressIndicator()
            }
        },
    )
}

/**
 * Chooses among three overlapping cards in a Box by auth state and active account. The conditions
 * exclude one another: a pending login shows the authenticating card, no login and no account
 * shows the login prompt, otherwise the active account. The saved troubleshooting flag collapses
 * the accordion to show the troubleshooting card instead.
 */
@Composable
fun AccountCard(modifier: Modifier = Modifier, onLoginCancel: (() -> Unit)? = null) {
    val jba = LocalAccountManager.current.jba

    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    // Accounts, login state and active account are collected as state, so the card switches as
    // soon as the account manager publishes a change.
    val accounts = jba.accounts.collectAsState().value
    val loginAttemptState by jba.authState.collectAsState()
    val activeAccount = jba.activeAccount.collectAsState().value
    // rememberSaveable keeps the troubleshooting view open across recreation until the card
    // reports its end.
    var troubleshootingState by rememberSaveable {
        mutableStateOf(false)
    }

    AccordionSwitch(
        modifier = modifier,
        expanded = !troubleshootingState,
        expandedContent = {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {

                FadeInOut(visible = loginAttemptState != null) {
                    AuthenticatingCard(
                        onLoginCancel = onLoginCancel,
                        onTroubleshootRequest = {
                            troubleshootingState = true
                        }
                    )
                }
                FadeInOut(visible = loginAttemptState == null && activeAccount == null) {
                    AnonymousCard()
                }
                FadeInOut(visible = loginAttemptState == null && activeAccount != null) {
                    // The null check is still needed because FadeInOut may keep this content
                    // composed while fading out after the account is gone.
                    activeAccount?.let { account ->
                        Card(
                            account.fullName,
                            description = {
                                accounts.filter { it != account }.forEach { other ->
                                    Button(textContent = other.fullName, onClick = { jba.setActiveAccount(other) })
                                }
                                Button(textContent = i18n.tr("Log in"), onClick = AccountCardLoginAction(jba, statisticsManager))
                            },
                            icon = {
                                Avatar(account.fullName, email = account.email)
                            },
                            contentPadding = PaddingValues(horizontal = APP_HORIZONTAL_PADDING),
                            action = {
                                Button(textContent = i18n.tr("Log out"), onClick = {
                                    statisticsManager.logLogout()
                                    jba.logout(account)
                                })
                            }
                        )
                    }
                }
            }
        },
        collapsedContent = {
            TroubleshootingCard(onTroubleshootEnd = {
                troubleshootingState = false
            })
        }
    )
}

/**
 * Renders nothing until the enterprise config manager has a solid configuration. The name falls
 * back to the account id when the full name is empty, for both the title and the avatar.
 */
@Composable
fun EnterpriseAccountCard(primary: ToolboxEnterpriseAccount) {
    val i18n = LocalI18n.current
    val enterpriseConfigManager = LocalEnterpriseConfigManager.current
    val config = enterpriseConfigManager.solidConfig.value ?: return
    val tryingToLeave = rememberSaveable {
        mutableStateOf(false)
    }
    val fullName = primary.fullName.ifEmpty { primary.id }
    Card(fullName,
        description = {
            Column(verticalArrangement = Arrangement.Top) {
                primary.email?.let { email ->
                    SecondaryText(modifier = Modifier.padding(bottom = 1.unit), text = email)
                }
                // The logo and its spacer appear only when the configuration has a logo URL; the
                // company link is always shown.
                Row(verticalAlignment = Alignment.Top, content = {
                    config.companyLogoUrl?.let { dataUrl ->
                        ImageFromDataUrl(
                            dataUrl = dataUrl,
                            contentDescription = enterpriseDescriptionStrings[9],
                            modifier = Modifier.height(2.unit)
                        )
                        Spacer(modifier = Modifier.width(1.unit))
                    }
                    Link(
                        text = config.companyName,
                        url = config.tbeServerUrl, style = MaterialTheme.typography.body2
                    )
                })
            }
        },
        icon = {
            Avatar(fullName, email = primary.email)
        },
        contentPadding = PaddingValues(horizontal = APP_HORIZONTAL_PADDING),
        action = {
            if (!enterpriseConfigManager.hasAdminLevelConfig) {
                Button(textContent = i18n.tr(enterpriseControlsStrings[2]),
                    onClick = { tryingToLeave.value = true }
                )
            }
        }
    )
    // The leave dialog is composed while the saved flag is set, and dismissing it clears the flag.
    if (tryingToLeave.value) {
        LeavingEnterpriseDialog(account = primary, onDismissAction = {
            tryingToLeave.value = false
        })
    }
}
