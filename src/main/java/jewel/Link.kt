/*
 * Renders a clickable text link with an optional leading icon, an optional hover color and an
 * optional trailing external-link glyph. A click runs the caller's callback and, if given, opens a
 * URL through the OS integration from the composition. A string table is unmasked once when the
 * file loads, and ExternalLinkIcon reads one entry from it for its default description.
 */
package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration

import compose.jewel.cursor

import jewel.icons.Icon
import jewel.icons.icon.ExternalLink

/**
 * Computed once when the file is initialised; ExternalLinkIcon takes entry 10 as its default
 * description.
 */
private val linkStrings: Array<String?> = decodeLinkStrings()

// Builds the string table from two masked chunk lists; each chunk is prefixed by its length.
private fun decodeLinkStrings(): Array<String?> {
    // Holds up to twelve entries across both parts, filled in decoding order through count.
    val table = arrayOfNulls<String>(12)
    var count = 0
    var data = ""
    var length = "".length
    // The first part's first chunk is 33 characters long (the code of '!'); each later length is
    // read from the character that follows a chunk.
    var chunkLength = '!'.code
    var position = -1
    var key = 58
    var secondPart = false
    // Trace for one chunk: position goes from -1 to 0, characters 0..32 are unmasked, position
    // becomes 33, the character there gives the next length, and the next pass steps to 34.
    while (true) {
        position++
        if (data.isEmpty()) return Array<String?>(12) { "" }
        table[count++] = unmaskChars(key, toMaskedChars(data.substring(position, position + chunkLength)))
        position += chunkLength
        if (position < length) {
            chunkLength = data[position].code
            continue
        }
        // Once the first part's chunks run out, decoding restarts on the second part with key 42
        // and a first length of 16; ending the second part stops the loop.
        if (secondPart) {
            break
        }
        secondPart = true
        data = ""
        length = "".length
        chunkLength = '\u0010'.code
        position = -1
        key = 42
    }
    return table
}

/**
 * A chunk of one character gets an extra xor with 0x49 before the positional mask; longer chunks
 * pass through unchanged.
 */
private fun toMaskedChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x49).toChar()
    }
    return chars
}

/**
 * Each character is xored with the key xor a mask that cycles over seven values by index; for
 * example, key 58 at index 0 gives 58 xor 17 = 43.
 */
private fun unmaskChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 17
            1 -> 102
            2 -> 117
            3 -> 46
            4 -> 85
            5 -> 52
            else -> 73
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    leadingIconSize: Dp? = null,
    leadingIconModifier: Modifier = Modifier,
    external: Boolean = false,
    style: TextStyle = MaterialTheme.typography.body1,
    color: Color = MaterialTheme.colors.secondary,
    hoverColor: Color? = null
) {
    val osIntegrationManager = LocalOsIntegration.current
    // Remembered so the interaction source and hover flag persist across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    var isHovered by remember { mutableStateOf(false) }

    val clickableModifier = modifier.clickable(
        interactionSource = interactionSource,
        indication = NoIndication,
        enabled = enabled,
        role = Role.Button,
        onClick = {
            onClick?.invoke()
            if (url != null) {
                // The URL opens only after onClick has run; either may be null.
                osIntegrationManager.openUrl(url)
            }
        }
    )

    // Hover tracking is installed only when the link is enabled and a hover color exists, so
    // otherwise isHovered stays false.
    val linkModifier =
        if (enabled && hoverColor != null) {
            clickableModifier
                .cursor(PointerIcon.Hand, enabled)
                .pointerMoveFilter(
                    onEnter = {
                        isHovered = true
                        false
                    },
                    onExit = {
                        isHovered = false
                        false
                    }
                )
        } else {
            clickableModifier.cursor(PointerIcon.Hand, enabled)
        }

    Row(
        modifier = linkModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A disabled link always uses onSurface, ignoring color and hover.
        val contentColor = if (enabled) {
            if (isHovered && hoverColor != null) hoverColor else color
        } else {
            MaterialTheme.colors.onSurface
        }
        CompositionLocalProvider(
            LocalContentAlpha provides if (enabled) contentColor.alpha else ContentAlpha.disabled,
            LocalContentColor provides contentColor,
            LocalTextStyle provides style,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (leadingIcon != null) {
                    // Without an explicit size, the icon matches the font size numerically, so a
                    // 16 sp style gives a 16 dp icon; the style read here is the one provided
                    // above.
                    val iconSize = leadingIconSize ?: LocalTextStyle.current.fontSize.value.dp
                    androidx.compose.material.Icon(
                        imageVector = leadingIcon,
                        contentDescription = null,
                        modifier = leadingIconModifier.size(iconSize)
                    )
                    Spacer(Modifier.width(1.unit))
                }
                LabelText(text = text, style = style)
                if (external) {
                    Spacer(Modifier.width(0.25.unit))
                    ExternalLinkIcon()
                }
            }
        }
    }
}

/**
 * Sizes the glyph to the current text style's font size, nudges it down by 1 dp, and by default
 * translates table entry 10 through LocalI18n.
 */
@Composable
fun ExternalLinkIcon(
    modifier: Modifier = Modifier,
    description: String = LocalI18n.current.tr(linkStrings[10]),
) {
    androidx.compose.material.Icon(
        imageVector = Icon.ExternalLink,
        contentDescription = description,
        modifier = modifier.padding(top = 1.dp).size(LocalTextStyle.current.fontSize.value.dp)
    )
}
