/*
 * Builds list section headers from three slots: a fixed-width leading slot holding a rotating
 * expand icon when the header is clickable, a weighted title area, and an optional trailing slot
 * that fades in and out. The string-title and tools-count variants both delegate to the slot-based
 * ColumnHeader, which sets text colour, alpha and style for everything inside it. The tools-count
 * variant shows its count only while folded and a new-items mark on request, and never makes the
 * header clickable. The icon's content description comes from a string table built once when the
 * file is initialized.
 */
package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle

import compose.components.decorations.FadeInOut
import compose.jewel.cursor

import jewel.unit
import jewel.icons.Icon as JIcons
import jewel.icons.icon.Expand

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.SECONDARY_TEXT_COLOR

/**
 * Built eagerly on first access to the file: each entry runs decodeChars and then decodeString
 * with its own key, and only entries 2 and 5 are read below.
 */
private val stringTable = arrayOf(decodeString(
    18, decodeChars("")),
    decodeString(
        47, decodeChars("x")),
    decodeString(
        26, decodeChars("VDlÃ±©Ýæ¿")),
    decodeString(
        21, decodeChars("b2ß30©Tbßº")),
    decodeString(
        21, decodeChars("ù«nëI×LÖç")),
    decodeString(
        27, decodeChars("r\$mÃ«6Ç")),
    decodeString(
        62, decodeChars(". ¨ð\u001b\u001b0³ æû¸®ä\u001c\u0007ª")))

@Composable
fun ColumnHeader(
    title: String,
    modifier: Modifier = Modifier,
    titleColor: Color = SECONDARY_TEXT_COLOR.current,
    titleStyle: TextStyle = MaterialTheme.typography.subtitle2,
    clickable: Boolean = false,
    expanded: Boolean = true,
    paddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
    onClick: () -> Unit = {},
    customContent: (@Composable () -> Unit)? = null,
) {
    // Text(title) becomes the title slot, so it picks up the provided colour and style.
    ColumnHeader(
        modifier = modifier,
        titleColor = titleColor,
        titleStyle = titleStyle,
        clickable = clickable,
        expanded = expanded,
        paddingValues = paddingValues,
        onClick = onClick,
        customContent = customContent,
    ) {
        Text(title)
    }
}

@Composable
fun ColumnHeader(
    modifier: Modifier = Modifier,
    titleColor: Color = SECONDARY_TEXT_COLOR.current,
    titleStyle: TextStyle = MaterialTheme.typography.subtitle2,
    clickable: Boolean = false,
    expanded: Boolean = true,
    paddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
    onClick: () -> Unit = {},
    customContent: (@Composable () -> Unit)? = null,
    titleContent: @Composable () -> Unit,
) {
    // The alpha is taken from titleColor so a translucent colour keeps its transparency in
    // Material text.
    CompositionLocalProvider(
        LocalContentColor provides titleColor,
        LocalContentAlpha provides titleColor.alpha,
        LocalTextStyle provides titleStyle
    ) {
        // clickable comes before padding, so the padded area is the click target; the hand cursor
        // appears only when clickable.
        Row(
            modifier = modifier
                .then(if (clickable) Modifier.clickable(role = Role.Button, onClick = onClick) else Modifier)
                .cursor(PointerIcon.Hand, clickable)
                .padding(paddingValues),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Always APP_HORIZONTAL_PADDING wide, so titles line up whether or not the icon is
            // shown.
            Row(
                modifier = Modifier.width(APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                if (clickable) ExpandCollapseIcon(expanded)
            }
            // weight(1f) takes the free width and pushes the trailing slot to the end.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                titleContent()
            }
            // Visibility follows whether customContent is given; ?.invoke composes nothing inside
            // when it is null.
            FadeInOut(customContent != null) {
                Row(
                    modifier = Modifier.padding(end = APP_HORIZONTAL_PADDING),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    customContent?.invoke()
                }
            }
        }
    }
}

/**
 * Header of a group of the tools list: [titleContent], the number of its tools while the group is folded,
 * the mark of new tools not seen yet and an [extraAction] at its end.
 */
@Composable
fun ColumnHeader(
    toolsCount: Int,
    collapsedMode: Boolean,
    anyUnseenFreshTools: Boolean = false,
    extraAction: (@Composable () -> Unit)? = null,
    titleContent: @Composable () -> Unit = {},
) {
    // expanded mirrors collapsedMode, but clickable keeps its default false, so this variant shows
    // no expand icon and ignores clicks.
    ColumnHeader(expanded = !collapsedMode, customContent = extraAction) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            titleContent()
            // The count appears only while folded, e.g. a folded group of 3 tools shows its title
            // followed by 3.
            if (collapsedMode) {
                Spacer(Modifier.width(0.5.unit))
                Text(toolsCount.toString())
            }
            if (anyUnseenFreshTools) {
                Spacer(Modifier.width(0.5.unit))
                NewIndicator()
            }
        }
    }
}

/**
 * The icon, turned 90° clockwise
 */
@Composable
private fun ExpandCollapseIcon(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    contentDescription: String? = if (expanded) stringTable[2] else stringTable[5]
) {
    // Starts at the target angle so no animation runs on first show; later changes of expanded
    // animate between 0 (folded) and 90 degrees. The default description is stringTable entry 2
    // when expanded, else entry 5.
    val angle = remember { Animatable(if (expanded) 90f else 0f) }
    LaunchedEffect(expanded) {
        angle.animateTo(if (expanded) 90f else 0f)
    }
    // Rotation is applied before size, and the tint is always the secondary text colour, whatever
    // titleColor is.
    Icon(
        JIcons.Expand,
        contentDescription,
        modifier = modifier.rotate(angle.value).size(1.5.unit),
        tint = SECONDARY_TEXT_COLOR.current,
    )
}

// Decodes the stored string data: single-character input is pre-masked before the positional XOR.
private fun decodeChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x74).toChar()
    }
    return chars
}

/**
 * Works in place on the given array: each character is XORed with the key combined with a mask
 * that repeats every seven positions, and the result is interned.
 */
private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 93
            1 -> 4
            2 -> 77
            3 -> 5
            4 -> 69
            5 -> 100
            else -> 116
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
