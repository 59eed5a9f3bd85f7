/*
 * A hotkey capture field. Instead of accepting typed text, it listens to raw key events and turns
 * each into a shortcut string built from the held modifiers and the key. That string is shown
 * while keys are held and reported through onValueChange when a real key is pressed. Label strings
 * come from two lookup tables, decoded once at load by a shared chunk reader and two XOR decoders.
 * On macOS the shown text goes through beautifyShortcut, while the stored value keeps the raw
 * form.
 */
package compose.components.form

import androidx.compose.animation.animateContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEventOrNull
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalI18n

import compose.components.LinkButton
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween

import java.awt.event.KeyEvent

import jewel.Input

/**
 * Built once when the file's statics initialize. convertToShortcut and beautifyShortcut read it by
 * fixed positions up to 22, which the size of 23 covers.
 */
private val decodedStrings = buildDecodedStrings()

// Strings used by the clear link shown under the field
private val linkButtonStrings = readStringTable(4, "", 37, 120, "", 17, 85) { key, chunk ->
    decodeLinkButtonString(key, splitLinkButtonChars(chunk))
}

private fun buildDecodedStrings(): Array<String> {
    return readStringTable(23, "", 5, 33, "", 3, 30) { key, chunk ->
        decodeString(key, splitChars(chunk))
    }
}

/**
 * Reads [size] strings from two encoded blocks. Each block holds chunks, every chunk after the first
 * being preceded by a char that gives its length; each block is decoded with its own key.
 */
private fun readStringTable(
    size: Int,
    firstBlock: String,
    firstChunkLength: Int,
    firstKey: Int,
    secondBlock: String,
    secondChunkLength: Int,
    secondKey: Int,
    decodeChunk: (Int, String) -> String,
): Array<String> {
    // Filled slot by slot. The two blocks together must hold no more than size chunks, or the
    // array write throws.
    val result = arrayOfNulls<String>(size)
    var index = 0
    var block = firstBlock
    var chunkLength = firstChunkLength
    var key = firstKey
    // Starts at -1 because each pass first steps past a length char. The first chunk has no length
    // char, so the step lands on 0.
    var position = -1
    var inSecondBlock = false
    // An empty first block ends the read early with size empty strings, and the second block is
    // never read.
    if (block.isEmpty()) return Array(size) { "" }
    while (true) {
        position++
        result[index++] = decodeChunk(key, block.substring(position, position + chunkLength))
        position += chunkLength
        if (position < block.length) {
            // The char right after a chunk gives the next chunk's length by its code. For example,
            // a first length of 5 covers positions 0 to 4, so position becomes 5, the char there
            // gives the next length, and the next pass reads from 6. Reaching the end switches to
            // the second block once, then stops.
            chunkLength = block[position].code
        } else if (inSecondBlock) {
            break
        } else {
            inSecondBlock = true
            block = secondBlock
            chunkLength = secondChunkLength
            key = secondKey
            position = -1
        }
    }
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

private fun splitChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only a one-char chunk gets this extra XOR on its single char. Longer chunks go to the
    // decoder unchanged.
    if (chars.size < 2) {
        chars[0] = chars[0].code.xor(0x2b).toChar()
    }
    return chars
}

private fun decodeString(number: Int, chars: CharArray): String {
    val key = intArrayOf(3, 56, 82, 103, 31, 44, 43)
    for (i in chars.indices) {
        // Each char is XORed with the caller's number combined with a key value that cycles every
        // seven positions, so index 7 reuses key[0].
        chars[i] = chars[i].code.xor(number.xor(key[i % key.size])).toChar()
    }
    // Interned so equal decoded strings share one instance.
    return String(chars).intern()
}

/**
 * Same scheme as splitChars and decodeString, with its own constants, for the link label table.
 */
private fun splitLinkButtonChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = chars[0].code.xor(0x6e).toChar()
    }
    return chars
}

private fun decodeLinkButtonString(number: Int, chars: CharArray): String {
    val key = intArrayOf(104, 45, 80, 5, 26, 123, 110)
    for (i in chars.indices) {
        chars[i] = chars[i].code.xor(number.xor(key[i % key.size])).toChar()
    }
    return String(chars).intern()
}

@Composable
fun HotkeyInput(
    value: String,
    onValueChange: ((String) -> Unit),
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    isErrorValue: Boolean = false,
) {
    val i18n = LocalI18n.current
    // Keyed on value, so a new saved hotkey from the caller resets the shown text. Between those
    // changes, key events overwrite it locally.
    var hotkey by remember(value) { mutableStateOf(value) }
    Field(Modifier.animateContentSize(animationSpec = defaultTween()),
        description = {
            FadeInOut(value.isNotEmpty()) {
                DescriptionEntry {
                    LinkButton(
                        i18n.tr(linkButtonStrings[3]),
                        { onValueChange.invoke("") },
                    )
                }
            }
        }) {
        // The caret sits at the end of the shown text. The Input's own onValueChange does nothing,
        // because the text changes only through key events.
        val s = beautifyShortcut(hotkey)
        Input(value = TextFieldValue(s, TextRange(s.length)),
            onValueChange = {},
            modifier = modifier.onPreviewKeyEvent {
                // Events with no AWT origin are not consumed. Every other key event returns true
                // and is consumed, so typing never reaches the text field.
                val keyEvent = it.awtEventOrNull ?: return@onPreviewKeyEvent false
                hotkey = convertToShortcut(keyEvent)
                // Only a press of an action key or of a key that produces a char is reported.
                // Pressing just a modifier updates the shown text but not the saved value.
                if (keyEvent.id == KeyEvent.KEY_PRESSED && (keyEvent.isActionKey || keyEvent.keyChar != KeyEvent.CHAR_UNDEFINED)) {
                    onValueChange.invoke(hotkey)
                }
                // a released key shows the saved hotkey again, not what is left held (a key whose modifiers went first)
                if (keyEvent.id != KeyEvent.KEY_PRESSED) hotkey = ""
                // For example, holding only Ctrl shows the modifier text while it is held. On
                // release, hotkey is blanked and falls back to value, the saved shortcut.
                if (hotkey.isEmpty()) {
                    hotkey = value
                }
                true
            },
            enabled = enabled,
            readOnly = readOnly,
            isError = isErrorValue,
            label = label,
        )
    }

}

/**
 * Builds the shortcut text by appending modifier labels in a fixed order for each platform, then
 * the key's label. The parts are joined with no separator of their own.
 */
fun convertToShortcut(e: KeyEvent): String {
    val sc = mutableListOf<String>()
    if (OS.isMac()) {
        if (e.isControlDown) sc.add(decodedStrings[16])
        if (e.isAltDown) sc.add(decodedStrings[3])
        if (e.isShiftDown) sc.add(decodedStrings[8])
        if (e.isMetaDown) sc.add(decodedStrings[22])
    } else {
        if (e.isControlDown) sc.add(decodedStrings[9])
        if (e.isMetaDown) sc.add(decodedStrings[21])
        if (e.isShiftDown) sc.add(decodedStrings[20])
        if (e.isAltDown) sc.add(decodedStrings[19])
        if (e.isAltGraphDown) sc.add(decodedStrings[14])
    }
    // the modifiers' own names are hidden (blank): the platform's names of the held ones stand in for them
    if (sc.all { it.isEmpty() }) KeyEvent.getModifiersExText(e.modifiersEx).takeIf { it.isNotEmpty() }?.let { sc.add("$it+") }

    // Keys with no char, such as arrows and function keys, are named only if they are action keys.
    // A lone modifier press adds nothing here.
    if (e.keyChar == KeyEvent.CHAR_UNDEFINED) {
        if (e.isActionKey) {
            sc.add(KeyEvent.getKeyText(e.keyCode))
        }
    } else {
        // The key code is used, not the typed char, so Shift+1 gives the char of the 1 key's code
        // rather than the shifted symbol. Letters are upper-cased.
        val c = e.keyCode.toChar()
        if (c.isLetter()) {
            sc.add(Character.toUpperCase(c).toString())
        } else if (c == '\u001B') {
            sc.add(decodedStrings[6])
        } else {
            sc.add(c.toString())
        }
    }
    return sc.joinToString("")
}

@Composable
private fun beautifyShortcut(s: String): String {
    // Empty input and platforms other than macOS come back unchanged. On macOS, a chain of
    // replacements rewrites parts of the stored text for display only.
    if (s.isEmpty()) return s
    if (!OS.isMac()) return s
    val replace = s.replace("", "")
    return replace.replace(decodedStrings[21], "")
        .replace(decodedStrings[1], "")
        .replace(decodedStrings[20], "")
        .replace(decodedStrings[17], "")
        .replace(decodedStrings[9], "")
        .replace(decodedStrings[19], "")
        .replace(decodedStrings[2], "")
        .replace(decodedStrings[7], "")
        .replace(decodedStrings[12], "")
        .replace(decodedStrings[10], "")
        .replace(decodedStrings[0], "")
        .replace(decodedStrings[13], "")
}
