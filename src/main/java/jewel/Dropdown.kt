/*
 * Draws a clickable anchor that opens and closes a Material DropdownMenu, with the open flag kept
 * in a MutableState that the caller may pass in. Because of that, outside code can open or close
 * the menu too. Clicking the anchor flips the flag and calls onOpen or onClose. Dismissing the
 * menu or pressing Escape goes through handleClose, and choosing an item clears the flag directly.
 * Entries equal to DropdownItem.delimiter become dividers, and all other entries become hoverable
 * rows dimmed by their readOnly and enabled flags. A private string table, decoded once at file
 * initialization, supplies the anchor's test tag.
 */
package jewel

import androidx.compose.foundation.Indication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalElevationOverlay
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import compose.components.decorations.keyboardActions
import compose.jewel.cursor

import unnamed.DIVIDER_COLOR
import unnamed.MENU_HOVER_BACKGROUND

/**
 * Dropdown button that shows [items] in a menu when clicked. The menu can also be opened
 * and closed from outside through [expandedState].
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun <T> Dropdown(
    items: List<DropdownItem<T>>,
    onItemClick: (T) -> Unit,
    onClose: () -> Unit = {},
    onOpen: () -> Unit = {},
    modifier: Modifier = Modifier,
    dropdownMenuModifier: Modifier = Modifier,
    enabled: Boolean = true,
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    anchorIndication: Indication? = ripple(),
    anchor: @Composable () -> Unit
) {
    // Remembered so the anchor's press and ripple state survive recomposition; only the anchor's
    // clickable uses it.
    val interactionSource = remember { MutableInteractionSource() }

    // Serves both onDismissRequest and the Escape key; selecting an item bypasses it, so onClose
    // is not called on item selection.
    fun handleClose() {
        expandedState.value = false
        onClose()
    }

    // The menu is declared inside this Box next to the anchor row, so DropdownMenu positions its
    // popup relative to this Box.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // The flag is written first and then read back, so a click on a closed menu (false to
        // true) calls onOpen, and a click on an open one calls onClose.
        Row(
            modifier = Modifier
                .clickable(
                    interactionSource = interactionSource,
                    indication = anchorIndication,
                    enabled = enabled,
                    role = Role.Button,
                    onClick = {
                        expandedState.value = !expandedState.value
                        if (expandedState.value) onOpen()
                        else onClose()
                    }
                )
                .cursor(PointerIcon.Hand, enabled)
                .testTag(strings[0]),
            horizontalArrangement = Arrangement.Start
        ) {
            // A disabled dropdown forces the anchor content to ContentAlpha.disabled; an enabled
            // one keeps whatever alpha is already in effect.
            CompositionLocalProvider(
                LocalContentAlpha provides if (enabled) LocalContentAlpha.current else ContentAlpha.disabled
            ) { anchor() }
        }

        // Replaces the elevation overlay only for the menu surface and its contents, not for the
        // anchor.
        CompositionLocalProvider(
            LocalElevationOverlay provides DropdownElevationOverlay
        ) {
            // The menu shows while expandedState is true and sits offset one unit down from the
            // anchor.
            DropdownMenu(
                expanded = expandedState.value,
                onDismissRequest = ::handleClose,
                modifier = dropdownMenuModifier.keyboardActions(
                    onEscape = ::handleClose
                ),
                offset = DpOffset(0.dp, 1.unit),
            ) {
                // map is used only for its side effect and its result list is discarded. The
                // remember calls inside are positional, so hover state follows a slot in the list,
                // not a particular item.
                items.map { item ->
                    if (item == DropdownItem.delimiter) {
                        // Delimiters are found by equality with DropdownItem.delimiter, and they
                        // share the row padding so they line up with the item text.
                        TabRowDefaults.Divider(
                            modifier = Modifier.padding(DefaultDropdownItemPadding),
                            color = DIVIDER_COLOR.current
                        )
                    } else {
                        // Set and cleared by the pointer enter and exit handlers below; it drives
                        // only the background highlight.
                        var hoveredState by remember { mutableStateOf(false) }
                        // A readOnly item is never clickable or highlighted, even when its enabled
                        // flag is true.
                        val itemEnabled = !item.readOnly && item.enabled

                        // Both pointer handlers return false so that move events are not consumed.
                        // Rows fill the menu width, clamped to between 160 and 280 dp, with a
                        // minimum height of four units.
                        Row(
                            modifier = Modifier
                                .pointerMoveFilter(
                                    onEnter = {
                                        hoveredState = true
                                        false
                                    },
                                    onExit = {
                                        hoveredState = false
                                        false
                                    }
                                )
                                .background(
                                    if (hoveredState && itemEnabled) MENU_HOVER_BACKGROUND.current
                                    else Color.Transparent
                                )
                                .cursor(PointerIcon.Hand, itemEnabled)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = NoIndication,
                                    enabled = itemEnabled,
                                    onClick = {
                                        expandedState.value = false
                                        onItemClick(item.value)
                                    }
                                )
                                .fillMaxWidth()
                                .sizeIn(minWidth = 160.dp, minHeight = 4.unit, maxWidth = 280.dp)
                                .padding(DefaultDropdownItemPadding),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // readOnly is checked first, so a readOnly item that is also enabled
                            // gets 0.74. An enabled item gets 1, and a disabled one gets 0.38.
                            val alpha = when {
                                item.readOnly -> 0.74f
                                item.enabled -> 1f
                                else -> 0.38f
                            }
                            // Provides body1 as the text style so that plain Text inside item
                            // content matches the menu typography.
                            CompositionLocalProvider(
                                LocalContentAlpha provides alpha,
                                LocalTextStyle provides MaterialTheme.typography.body1
                            ) {
                                // Content receives the row's RowScope, so it can use Row modifiers
                                // such as weight.
                                item.content(this)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Two units of horizontal padding and one unit of vertical padding, shared by item rows and
 * dividers.
 */
private val DefaultDropdownItemPadding = PaddingValues(2.unit, 1.unit)

/**
 * [DropdownItem] whose content is a [Text] showing [text]
 *
 * @see DropdownItem
 */
fun <T> DropdownItem(
    text: String,
    value: T,
    enabled: Boolean = true,
    readOnly: Boolean = false
) = DropdownItem(
    value, enabled, readOnly, content = { Text(text) }
)

/**
 * Decoded once when the file is initialized; entry 0 is the anchor's test tag.
 */
private val strings = decodeStrings()

// Decodes the scrambled string table: two encoded blocks of length-prefixed chunks,
// the first block keyed with 31 and the second with 47.
private fun decodeStrings(): Array<String> {
    // Each decoded chunk fills the next of 17 slots. Position starts at -1 and is incremented at
    // the top of every pass, which lets it step over a length-prefix character.
    val result = Array(17) { "" }
    var index = 0
    var data = ""
    var length = data.length
    var chunkLength = 8
    var position = -1
    var key = 31
    var lastBlock = false
    while (true) {
        position++
        if (data.isEmpty()) return result
        // For example, the first chunk of 8 chars occupies positions 0 to 7. Position then becomes
        // 8, and the char code there is the next chunk's length. The next pass moves to 9, where
        // that chunk starts.
        result[index++] = decodeChunk(key, scrambledChars(data.substring(position, position + chunkLength)))
        position += chunkLength
        if (position < length) {
            chunkLength = data[position].code
            continue
        }
        // The loop ends after the second block runs out of chunks, leaving any unfilled slots as
        // they were.
        if (lastBlock) break
        data = ""
        length = data.length
        // Reset so that the second block's first chunk length is the code of ')' and reading
        // starts again at position 0.
        chunkLength = ')'.code
        position = -1
        key = 47
        lastBlock = true
    }
    return result
}

/**
 * A chunk of one char gets an extra XOR with 0x74; longer chunks pass through unchanged.
 */
private fun scrambledChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x74).toChar()
    }
    return chars
}

// XORs every char with the key combined with a rolling seven-entry mask.
private fun decodeChunk(key: Int, chars: CharArray): String {
    // Char i uses the mask for i % 7 combined with the key, so char 8 uses the same mask as char
    // 1. intern then returns the shared canonical instance of each string.
    for (i in chars.indices) {
        val mask = when (i % 7) {
            0 -> 38
            1 -> 86
            2 -> 97
            3 -> 50
            4 -> 118
            5 -> 79
            else -> 116
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
