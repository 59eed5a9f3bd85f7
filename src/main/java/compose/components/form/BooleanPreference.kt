/*
 * Renders a boolean preference as a toggle next to a clickable label, inside a Field with an
 * optional description and optional inline context help. The string overload wraps its text in a
 * DescriptionEntry and passes it to the slot overload. The slot overload indents the description
 * column and builds the label's annotated text. Clicking the label calls the same onChange as the
 * toggle, with the value negated. The private strings table is filled once by toKeyedChars and
 * decodeString, and its entries are used as inline-content keys.
 */
package compose.components.form

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.sp

import compose.components.decorations.AlignableByBaseline

import jewel.Label
import jewel.NoIndication
import jewel.Toggle
import jewel.unit

// Strings are kept encoded and decoded once when the file class is loaded.
private val strings: Array<String> = run {
    // Slots are filled in order through count, one for each decoded chunk across both segments.
    val decoded = arrayOfNulls<String>(11)
    var count = 0
    var source = ""
    var length = "".length
    var chunkLength = '!'.code
    var position = -1
    if (source.isEmpty()) return@run Array(11) { "" }
    // The first chunk of a segment has a fixed length: 33 chars for the first segment and 8 for
    // the second. After that, each chunk is preceded by one char whose code gives the chunk's
    // length. The first segment decodes with key 63. When it runs out, stage 0 moves to a second
    // source decoded with key 48, and the loop ends when that source runs out.
    outer@ while (true) {
        var key = 63
        position++
        var chunk = source.substring(position, position + chunkLength)
        var stage = -1
        while (true) {
            val value = decodeString(key, toKeyedChars(chunk))
            decoded[count++] = value
            position += chunkLength
            if (stage == 0) {
                if (position < length) {
                    chunkLength = source[position].code
                } else {
                    break@outer
                }
            } else {
                if (position < length) {
                    chunkLength = source[position].code
                    continue@outer
                }
                source = ""
                length = "".length
                chunkLength = '\b'.code
                position = -1
            }
            key = 48
            position++
            chunk = source.substring(position, position + chunkLength)
            stage = 0
        }
    }
    @Suppress("UNCHECKED_CAST")
    decoded as Array<String>
}

private fun toKeyedChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        // A one-char chunk is XORed with 0x60 before the key mask is applied, so it gets one more
        // transform than longer chunks.
        chars[0] = (chars[0].code xor 0x60).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 positions, and each char is XORed with key xor mask. For
        // example, index 8 uses mask 58, so with key 63 that char is XORed with 5.
        val mask = when (index % 7) {
            0 -> 97
            1 -> 58
            2 -> 24
            3 -> 18
            4 -> 6
            5 -> 123
            else -> 96
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    // Interning makes equal decoded strings share one instance.
    return String(chars).intern()
}

/**
 * This overload takes no help content, so its label never gets the inline help slot.
 */
@Composable
public fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    paddings: PaddingValues = defaultFieldPaddings,
    description: String
): Unit = BooleanPreference(text, value, onChange, paddings, description = { DescriptionEntry(description) })

@Composable
public fun BooleanPreference(
    text: String,
    value: Boolean,
    onChange: (Boolean) -> Unit,
    paddings: PaddingValues = defaultFieldPaddings,
    helpDescription: String? = null,
    helpContent: @Composable (() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null
): Unit = Field(
    description = description?.let {
        {
            // The description column is built only when a description lambda is given and gets a
            // 4-unit start indent. A null lambda leaves Field's description null.
            Column(
                Modifier.padding(start = 4.unit),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = it
            )
        }
    },
    paddings = paddings
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The map is rebuilt only when helpContent or helpDescription changes. Its placeholder
    // reserves a ContextHelpSize square in sp, centred on the text line.
    val inlineContent = remember(helpContent, helpDescription) {
        mutableStateMapOf<String, InlineTextContent>(
            strings[6] to InlineTextContent(
                Placeholder(
                    ContextHelpSize.value.sp, ContextHelpSize.value.sp,
                    PlaceholderVerticalAlign.TextCenter
                )
            ) {
                // Without helpContent the inline slot draws nothing. A null helpDescription is
                // passed as an empty string.
                helpContent?.let {
                    ContextHelp(helpDescription ?: "") {
                        it()
                    }
                }
            }
        )
    }
    val inlineHelpText = buildAnnotatedString {
        append(text)
        // The space and the inline marker are appended only when helpContent is non-null.
        if (helpContent != null) {
            append(" ")
            appendInlineContent(strings[1])
        }
    }
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The toggle aligns to the label's baseline rather than its top edge.
        AlignableByBaseline {
            Toggle(value, onChange)
        }
        Spacer(Modifier.width(1.unit))
        // The lambda is remembered per onChange and value, so it always negates the current value.
        // With value true, a click sends false.
        val onClick = remember(onChange, value) {
            { onChange(!value) }
        }
        // The label is clickable with no visible indication and shows a hand cursor, so clicking
        // the text works like clicking the toggle.
        Label(
            inlineHelpText,
            Modifier
                .clickable(interactionSource, indication = NoIndication, onClick = onClick)
                .pointerHoverIcon(PointerIcon.Hand)
                .alignByBaseline(),
            inlineContent = inlineContent
        )
    }
}
