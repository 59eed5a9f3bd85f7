/*
 * Defines two composable lambdas for a services list: an image inside a tooltip, and an
 * external-link icon shifted 2 dp to the left. Their text and resource path come from three
 * private holder objects. Each holder rebuilds its strings once, on first access, with the same
 * per-char XOR scheme under its own mask table and key. The label holders split a packed string
 * into entries with unpackStrings, while the icon holder unmasks a single string. The image reuses
 * PlaceholderIconResource when its path is empty. The link icon translates its description through
 * the current LocalI18n.
 */
package compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalI18n
import compose.jewel.TooltipArea
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink

/**
 * The tooltip shows a fixed label taken as is, without translation, while the passed description
 * only labels the image.
 */
internal val serviceIconWithTooltip: @Composable (String) -> Unit = { iconDescription ->
    TooltipArea(
        ServicesLabelStrings.labels[1],
    ) {
        Image(
            painterResource(
                ServicesIconStrings.
iconResourcePath.ifEmpty { PlaceholderIconResource }
            ),
            iconDescription,
        )
    }
}

/**
 * The caller's modifier is extended rather than replaced, so its own settings come before the 2 dp
 * left offset.
 */
internal val serviceExternalLinkIcon: @Composable (Modifier) -> Unit = { modifier ->
    Icon(
        Icon.ExternalLink,
        LocalI18n.current.tr(
            ServicesPartStrings.
labels[1]
        ),
        modifier.offset(x = (-2).dp),
    )
}

private object ServicesLabelStrings {

    /**
     * Inputs shorter than two chars get an extra XOR with 31 first. With key 72 at index 0, the
     * net XOR is 31 xor 72 xor 127 = 40.
     */
    private fun toMaskedChars(input: String) = input.toCharArray().apply {
        if (this.size < 2) {
            this[0] = (this[0].code xor 31).toChar()
        }
    }

    /**
     * XORs char i in place with i0 xor the mask for i mod 7. The mask in the seventh slot, 31, is
     * the same value used by the extra XOR in toMaskedChars.
     */
    private fun unmaskString(i0: Int, input: CharArray): String {
        var i = 0
        while (input.size > i) {
            val mask = when (i % 7) {
                0 -> 127
                1 -> 75
                2 -> 9
                3 -> 29
                4 -> 11
                5 -> 121
                else -> 31
            }

            input[i] = (input[i].code xor (i0 xor mask)).toChar()
            i += 1
        }

        return String(input).intern()
    }

    // Entries follow each other, each led by a char holding its length; the first entry's length is passed in
    private fun unpackStrings(packed: String, firstLength: Int, key: Int): List<String> {
        val result = mutableListOf<String>()
        var length = firstLength
        var index = 0
        // Empty input returns two empty strings, with no unmasking.
        if (packed.isEmpty()) return List(2) { "" }
        while (true) {
            // substring throws if a length char points past the end of packed.
            result += unmaskString(i0 = key, input = toMaskedChars(input = packed.substring(index, index + length)))
            index += length
            if (index >= packed.length) {
                break
            }
            // The length is read from a char code, so a single entry can hold at most 65535 chars.
            length = packed[index].code
            index += 1
        }
        return result
    }

    /**
     * Every entry is unmasked with key 72. Only the first length, 15, is given here; the other
     * lengths are read from the packed data.
     */
    val labels = unpackStrings(packed = "", firstLength = 15, key = 72)
}

private object ServicesIconStrings {

    /**
     * Only an input of exactly one char gets the extra XOR with 39.
     */
    private fun toMaskedChars(input: String) = input.toCharArray().apply {
        if (this.size == 1) {
            this[0] = (this[0].code xor 39).toChar()
        }
    }

    /**
     * With key 41, index 0 uses 41 xor 74 = 99 and index 6 uses 41 xor 39 = 14.
     */
    private fun unmaskString(i0: Int, input: CharArray): String {
        var i = 0
        while (input.size > i) {
            val mask = when (i % 7) {
                0 -> 74
                1 -> 4
                2 -> 80
                3 -> 87
                4 -> 44
                5 -> 49
                else -> 39
            }

            input[i] = (input[i].code xor (i0 xor mask)).toChar()
            i += 1
        }

        return String(input).intern()
    }

    val iconResourcePath = unmaskString(i0 = 41, input = toMaskedChars(input = ""))
}

private object ServicesPartStrings {

    /**
     * Inputs shorter than two chars get an extra XOR with 107.
     */
    private fun toMaskedChars(input: String) = input.toCharArray().apply {
        if (this.size < 2) {
            this[0] = (this[0].code xor 107).toChar()
        }
    }

    /**
     * Uses this holder's mask table. For example, key 19 at index 1 gives 19 xor 18 = 1.
     */
    private fun unmaskString(i0: Int, input: CharArray): String {
        var i = 0
        while (input.size > i) {
            val mask = when (i % 7) {
                0 -> 122
                1 -> 18
                2 -> 92
                3 -> 69
                4 -> 21
                5 -> 114
                else -> 107
            }

            input[i] = (input[i].code xor (i0 xor mask)).toChar()
            i += 1
        }

        return String(input).intern()
    }

    // Entries follow each other, each led by a char holding its length; the first entry's length is passed in
    private fun unpackStrings(packed: String, firstLength: Int, key: Int): List<String> {
        val result = mutableListOf<String>()
        var length = firstLength
        var index = 0
        // Returns two empty strings for empty input, which keeps indices 0 and 1 valid.
        if (packed.isEmpty()) return List(2) { "" }
        while (true) {
            result += unmaskString(i0 = key, input = toMaskedChars(input = packed.substring(index, index + length)))
            index += length
            if (index >= packed.length) {
                break
            }
            length = packed[index].code
            index += 1
        }
        return result
    }

    /**
     * The first entry is 8 chars long, and every entry uses key 19.
     */
    val labels = unpackStrings(packed = "", firstLength = 8, key = 19)
}
