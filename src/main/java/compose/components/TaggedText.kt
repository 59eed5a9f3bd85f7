/*
 * Renders text written with bracket tags as one styled Text, with hover highlighting, a hand
 * cursor over links, clicks on links and inline icons. TaggedText splits the string into Tag
 * pieces and lets each piece append itself to an AnnotatedString. It marks each piece's range with
 * two string annotations, its id and its tag name. Pointer moves then look those annotations up
 * through the last text layout. String tables built when the file loads supply the annotation
 * tags, the inline-content ids and the tag id prefix; each table is decoded with its own key and
 * masks.
 */
@file:JvmName("TaggedTextKt")

package compose.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Icon as MaterialIcon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.demo.LocalI18n
import compose.jewel.cursor
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink
import unnamed.LINK_HOVER_COLOR

private val decodedStrings: Array<String> = decodeTable()

// Builds the string table of this file; it is stored in two segments, each with its own key.
private fun decodeTable(): Array<String> {
    // Holds the entries of both segments; i points at the next slot to fill.
    val ss = arrayOfNulls<String>(14)
    var i = 0
    var s = ""
    var offset = "".length
    var step = '%'
    // cursor starts one before the first character because every pass first advances it by one.
    // That advance skips the length character in front of each later entry; the first entry of a
    // segment has none and takes its length from step.
    var cursor = -1
    var key = 117
    var secondSegment = false
    if (s.isEmpty()) return Array(14) { "" }
    while (true) {
        cursor++
        ss[i++] = decode(key, decodeChars(s.substring(cursor, cursor + step.code)))
        cursor += step.code
        // While characters remain, the one at cursor is the next entry's length. Otherwise the
        // current segment is finished.
        if (cursor < offset) {
            step = s[cursor]
            continue
        }
        // The table is complete after the second segment.
        if (secondSegment) {
            break
        }
        // Switches to the second segment with its own text, first length and key, and resets
        // cursor so the next pass starts at that segment's first character.
        s = ""
        offset = "".length
        step = '\u0004'
        cursor = -1
        key = 30
        secondSegment = true
    }
    // The cast holds only when both segments together yield exactly 14 entries; any slot not
    // filled would stay null.
    @Suppress("UNCHECKED_CAST")
    return ss as Array<String>
}

/**
 * An entry of a single character gets one extra XOR with 0x20 before the masked decode. Longer
 * entries pass through unchanged.
 */
private fun decodeChars(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) {
        cs[0] = (cs[0].code xor 0x20).toChar()
    }
    return cs
}

/**
 * XORs every character with the key combined with one of seven masks, chosen by the character's
 * position modulo 7, so position 7 reuses the mask of position 0. The result is interned, so equal
 * entries share one String instance.
 */
private fun decode(key: Int, cs: CharArray): String {
    for (idx in cs.indices) {
        val mask = when (idx % 7) {
            0 -> 94
            1 -> 68
            2 -> 126
            3 -> 29
            4 -> 75
            5 -> 19
            else -> 32
        }
        cs[idx] = (cs[idx].code xor (key xor mask)).toChar()
    }
    return String(cs).intern()
}

/**
 * A table of two entries, decoded with key 22 and its own masks. Entry 0 is the annotation tag
 * that carries a piece's id, and entry 1 the one that carries its tag name. Tag.toAnnotatedString
 * writes both, and the hover handler reads them.
 */
private object HoverStrings {
    val decodedStrings: Array<String> = decodeTable()

    // Builds the string table used by the hover handling.
    private fun decodeTable(): Array<String> {
        val ss = arrayOfNulls<String>(2)
        var i = 0
        val s = ""
        val offset = "".length
        var step = '\u0005'
        var cursor = -1
        if (s.isEmpty()) return Array(2) { "" }
        while (true) {
            cursor++
            ss[i++] = decode(22, decodeChars(s.substring(cursor, cursor + step.code)))
            cursor += step.code
            // There is only one segment here, so the walk stops as soon as cursor reaches the end;
            // otherwise the character at cursor gives the next length.
            if (cursor >= offset) {
                break
            }
            step = s[cursor]
        }
        @Suppress("UNCHECKED_CAST")
        return ss as Array<String>
    }

    private fun decodeChars(s: String): CharArray {
        val cs = s.toCharArray()
        // A single-character entry gets an extra XOR with 0xa before decoding.
        if (cs.size < 2) {
            cs[0] = (cs[0].code xor 0xa).toChar()
        }
        return cs
    }

    private fun decode(key: Int, cs: CharArray): String {
        for (idx in cs.indices) {
            val mask = when (idx % 7) {
                0 -> 90
                1 -> 73
                2 -> 55
                3 -> 4
                4 -> 127
                5 -> 47
                else -> 10
            }
            cs[idx] = (cs[idx].code xor (key xor mask)).toChar()
        }
        return String(cs).intern()
    }
}

/**
 * A table whose entry 0 is passed to the translator as the external-link icon's content
 * description.
 */
private object ExternalLinkStrings {
    val decodedStrings: Array<String> = decodeTable()

    // Builds the string table used by the external link icon.
    private fun decodeTable(): Array<String> {
        val ss = arrayOfNulls<String>(2)
        var i = 0
        val s = ""
        val offset = "".length
        var step = '\u0010'
        var cursor = -1
        if (s.isEmpty()) return Array(2) { "" }
        while (true) {
            cursor++
            ss[i++] = decode(115, decodeChars(s.substring(cursor, cursor + step.code)))
            cursor += step.code
            if (cursor >= offset) {
                break
            }
            step = s[cursor]
        }
        @Suppress("UNCHECKED_CAST")
        return ss as Array<String>
    }

    private fun decodeChars(s: String): CharArray {
        val cs = s.toCharArray()
        // A single-character entry gets an extra XOR with 0x75 before decoding.
        if (cs.size < 2) {
            cs[0] = (cs[0].code xor 0x75).toChar()
        }
        return cs
    }

    private fun decode(key: Int, cs: CharArray): String {
        for (idx in cs.indices) {
            val mask = when (idx % 7) {
                0 -> 83
                1 -> 23
                2 -> 98
                3 -> 82
                4 -> 3
                5 -> 60
                else -> 117
            }
            cs[idx] = (cs[idx].code xor (key xor mask)).toChar()
        }
        return String(cs).intern()
    }
}

/**
 * Keeps three values across recompositions: the id of the hovered piece, the pointer icon and the
 * last text layout. The parsed pieces and the annotated text are rebuilt on every composition from
 * text and the hovered id.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TaggedText(
    text: String,
    modifier: Modifier = Modifier,
    onLinkClick: ((String) -> Unit)? = null,
    inlineIcons: Map<String, @Composable (Modifier) -> Unit> = emptyMap()
) {
    // extractNextTag reads the first character, so an empty text must never reach the parsing
    // loop; an empty Text is shown instead.
    if (text.isEmpty()) {
        Text(text = "")
        return
    }
    var hoveredTagIdState by remember { mutableStateOf("") }
    val cursor: MutableState<PointerIcon> = remember { mutableStateOf(PointerIcon.Default) }
    val textLayout = remember { mutableStateOf<TextLayoutResult?>(null) }
    // Created fresh on each composition, so the text is parsed again after every recomposition,
    // including each change of the hovered piece.
    val tagStorage: MutableList<Tag> = ArrayList()
    var content = text
    var tagCounter = 0
    // Each pass removes one tag or one run of plain text from the front and stores it under the
    // next id, with seeds 0, 1, 2 and so on. The loop ends once nothing remains. Because every
    // piece has its own id, two links in one text highlight separately.
    while (true) {
        content = extractNextTag(content, getTagId(tagCounter++), tagStorage)
        if (!(content.isNotEmpty())) {
            break
        }
    }
    // Only the piece whose id equals the hovered id is annotated as hovered. Ids always end in
    // their counter digits, so the empty id set on exit matches no piece.
    val annotatedText: AnnotatedString = buildAnnotatedString {
        for (tag in tagStorage) {
            append(tag.toAnnotatedString(tag.id == hoveredTagIdState))
        }
    }
    // Uses the number of the style's font size as dp. For example, 14.sp text gives a 14.dp icon
    // inside a 14.sp placeholder from IconContent.
    val inlineIconSize = LocalTextStyle.current.fontSize.value.dp
    val inlineIconModifier = Modifier
        .offset(x = 0.dp, y = 0.5.dp)
        .size(inlineIconSize)
    // Offsets add up, so the external-link icon sits 1.dp left of its placeholder and 1.dp lower
    // (0.5 + 0.5) in total.
    val inlineExternalIconModifier = inlineIconModifier.offset(x = -(1.dp), y = 0.5.dp)
    // Remembered without keys, so the map is built on the first composition only: later
    // inlineIcons or font sizes keep the first icons and sizes. The caller's icons are added
    // first, so a caller key equal to one of the two external-link ids is replaced by the later
    // entry.
    val inlineContent = remember {
        mutableStateMapOf(
            *inlineIcons.entries.map { inlineIcon ->
                inlineIcon.key to IconContent(inlineIconSize.value) {
                    inlineIcon.value(inlineIconModifier)
                }
            }.toTypedArray(),
            decodedStrings[3] to IconContent(inlineIconSize.value) {
                ExternalLinkIcon(MaterialTheme.colors.secondary, inlineExternalIconModifier)
            },
            decodedStrings[9] to IconContent(inlineIconSize.value) {
                ExternalLinkIcon(LINK_HOVER_COLOR.current, inlineExternalIconModifier)
            }
        )
    }

    Text(
        text = annotatedText,
        modifier = Modifier
            .cursor(cursor.value)
            .then(modifier).run {
                // Tap handling is installed only when a click callback is given. It is keyed on
                // text, so the gesture detector restarts when the text changes.
                if (onLinkClick != null) pointerInput(text) {
                    detectTapGestures(
                        onTap = TaggedTextLinkClick(textLayout, annotatedText, onLinkClick)
                    )
                } else this
            }
            .pointerMoveFilter(
                onMove = { position ->
                    val tagAtCursor = textLayout.value?.let {
                        // Maps the pointer to a character offset and reads the id annotation
                        // there. Where no piece covers that offset, or before the first layout,
                        // the hovered id becomes empty.
                        annotatedText.getAnnotationAtOffset(it, position, HoverStrings.decodedStrings[0])
                    }
                    hoveredTagIdState = tagAtCursor?.item ?: ""
                    val isLink = textLayout.value?.let {
                        // The hand cursor appears only where the name annotation equals
                        // TagName.Link's raw name; everywhere else the cursor is the default one.
                        annotatedText.getAnnotationAtOffset(it, position, HoverStrings.decodedStrings[1])
                    }?.item == TagName.Link.rawName

                    cursor.value = if (isLink) PointerIcon.Hand else PointerIcon.Default
                    false
                },
                onExit = {
                    hoveredTagIdState = ""
                    false
                }
            ),
        inlineContent = inlineContent,
        onTextLayout = { textLayout.value = it }
    )
}

/**
 * Supplies color and its alpha as the content colour and alpha, which the Material icon tints with
 * by default, so the icon shows exactly color.
 */
@Composable
private fun ExternalLinkIcon(color: Color, modifier: Modifier = Modifier) {
    CompositionLocalProvider(
        LocalContentColor provides color,
        LocalContentAlpha provides color.alpha
    ) {
        MaterialIcon(
            Icon.ExternalLink,
            contentDescription = LocalI18n.current.tr(ExternalLinkStrings.decodedStrings[0]),
            modifier = modifier
        )
    }
}

/**
 * A square placeholder, size sp on each side and centred vertically on the text line, in which
 * icon is drawn.
 */
private fun IconContent(size: Float, icon: @Composable () -> Unit) = InlineTextContent(
    Placeholder(size.sp, size.sp, PlaceholderVerticalAlign.TextCenter),
) { icon() }

// The tag's text, its hover id and its name annotated over all it appends.
@Composable
private fun Tag.toAnnotatedString(isHovered: Boolean): AnnotatedString = buildAnnotatedString {
    // annotate appends the piece first, so length afterwards covers all of it. Both annotations
    // span this piece's own string and move to the piece's position when it is appended to the
    // whole text.
    annotate(this, isHovered)
    addStringAnnotation(HoverStrings.decodedStrings[0], id, 0, length)
    addStringAnnotation(HoverStrings.decodedStrings[1], name.rawName, 0, length)
}

/**
 * An id is the table's prefix followed by the counter; for example, seed 12 appends "12".
 */
private fun getTagId(seed: Int): String = decodedStrings[13] + seed

private fun extractNextTag(taggedString: String, nextTagId: String, tagStorage: MutableList<Tag>): String {
    // The first character decides the branch: a bracket starts a tag, anything else starts plain
    // text.
    return if (taggedString[0] == '[') {
        val tagName = taggedString.substringAfter("").substringBefore("")
        val tagContent = taggedString
            .substringAfter("" + tagName + "")
            .substringBefore(decodedStrings[11] + tagName + "")
        val tag = Tag.fromRawName(tagName, nextTagId, tagContent)
        tagStorage += tag
        // Drops the whole tag from the front: the name twice, the content and the five bracket
        // characters. For `[bold]hi[/bold]` that is 4 * 2 + 5 + 2 = 15, which is the full length.
        taggedString.substring(tagName.length * 2 + 5 + tagContent.length)
    } else {
        // Plain text runs up to the next bracket or to the end. The first character isn't a
        // bracket, so the run is at least one character long and the loop always advances;
        // "ab[bold]…" leaves "[bold]…".
        val tag = TextTag(nextTagId, taggedString.substringBefore('['))
        tagStorage += tag
        taggedString.substring(tag.content.length)
    }
}

internal fun AnnotatedString.getAnnotationAtOffset(
    layoutResult: TextLayoutResult,
    pos: Offset,
    annotationTag: String
): AnnotatedString.Range<String>? {
    // Turns the pointer position into the nearest character offset of the laid-out text. Returns
    // the first annotation with the given tag at that offset, or null.
    val offset = layoutResult.getOffsetForPosition(pos)
    return getStringAnnotations(offset, offset).firstOrNull { it.tag == annotationTag }
}
