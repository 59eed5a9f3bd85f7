/*
 * Defines composable lambdas for a projects list: a divider, an image inside a tooltip, and a menu
 * anchor made of translated text, a small gap and a rotated expand icon. The strings they use come
 * from two private holder objects, which build them once, on first access, by XOR-ing each char
 * with a key combined with a mask picked by the char's position modulo 7. The image falls back to
 * PlaceholderIconResource when the rebuilt resource path is empty. The anchor picks its text and
 * its icon description by index from one combined label list.
 */
package compose.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TabRowDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import com.jetbrains.toolbox.i18n.i18n
import compose.jewel.TooltipArea
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Expand

/** A plain image shipped with the app, shown where an icon's resource name is blank. */
internal const val PlaceholderIconResource = "placeholder-icon.svg"

/**
 * The Boolean argument is ignored, so the divider looks the same either way.
 */
internal val projectsDivider: @Composable (Boolean) -> Unit = {
    TabRowDefaults.Divider()
}

/**
 * The same description serves as both the tooltip text and the image's content description.
 */
internal val projectIconWithTooltip: @Composable (String) -> Unit = { iconDescription ->
    TooltipArea(
        iconDescription,
    ) {
        Image(
            painterResource(
                ProjectsIconStrings.
iconResourcePath.ifEmpty { PlaceholderIconResource }
            ),
            iconDescription,
        )
    }
}

/**
 * The RowScope parameter is not used. The label and the icon description are both looked up by
 * index and translated, and the icon is turned 90 degrees.
 */
internal val projectsMenuAnchor: @Composable (RowScope) -> Unit = {
    Text(
        i18n.tr(
            ProjectsLabelStrings.
labels[3]
        ),
        style = MaterialTheme.typography.body2,
    )
    Spacer(Modifier.size(0.55.unit))
    Icon(
        Icon.Expand,
        i18n.tr(
            ProjectsLabelStrings.
labels[0]
        ),
        Modifier.rotate(90.0f).size(1.125.unit),
    )
}

private object ProjectsIconStrings {

    /**
     * A one-char input gets an extra XOR with 43 before unmaskString runs, so its net XOR at index
     * 0 with key 73 is 43 xor (73 xor 26) = 120. Longer inputs pass through unchanged.
     */
    private fun toMaskedChars(input: String) = input.toCharArray().apply {
        if (this.size == 1) {
            this[0] = (this[0].code xor 43).toChar()
        }
    }

    /**
     * Works in place: char i is XOR-ed with i0 xor a mask taken from a seven-value cycle by i mod
     * 7. For example, with i0 = 73, index 8 uses mask 33 (8 mod 7 = 1), so that char is XOR-ed
     * with 73 xor 33 = 104.
     */
    private fun unmaskString(i0: Int, input: CharArray): String {
        var i = 0
        while (input.size > i) {
            val mask = when (i % 7) {
                0 -> 26
                1 -> 33
                2 -> 31
                3 -> 123
                4 -> 22
                5 -> 54
                else -> 43
            }

            input[i] = (input[i].code xor (i0 xor mask)).toChar()
            i += 1
        }

        // Interned, so equal results share one String instance.
        return String(input).intern()
    }

    /**
     * Computed once, when the object is first touched, and then reused on every recomposition.
     */
    val iconResourcePath = unmaskString(i0 = 73, input = toMaskedChars(input = ""))
}

private object ProjectsLabelStrings {

    /**
     * Uses the same scheme as the icon holder, but here the extra XOR is with 4 and the condition
     * is a length under two.
     */
    private fun toMaskedChars(input: String) = input.toCharArray().apply {
        if (this.size < 2) {
            this[0] = (this[0].code xor 4).toChar()
        }
    }

    /**
     * Uses this holder's own mask table. For example, key 6 at index 0 gives 6 xor 91 = 93.
     */
    private fun unmaskString(i0: Int, input: CharArray): String {
        var i = 0
        while (input.size > i) {
            val mask = when (i % 7) {
                0 -> 91
                1 -> 33
                2 -> 42
                3 -> 109
                4 -> 78
                5 -> 6
                else -> 4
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
        // An empty packed string short-circuits to a list of four empty strings, with no
        // unmasking.
        if (packed.isEmpty()) return List(4) { "" }
        while (true) {
            // Each slice is unmasked on its own, so the position-based mask restarts at index 0
            // for every entry.
            result += unmaskString(i0 = key, input = toMaskedChars(input = packed.substring(index, index + length)))
            index += length
            if (index >= packed.length) {
                break
            }
            // The char after an entry gives the next entry's length. For example, with firstLength
            // 6, if the char at 6 has code 5, then index moves to 7 and the next entry is chars 7
            // to 11. The length char itself is skipped.
            length = packed[index].code
            index += 1
        }
        return result
    }

    /**
     * The two lists are joined, so indices past the first list's size reach into the second list,
     * which was built with a different first length and key.
     */
    val labels = unpackStrings(packed = "", firstLength = 6, key = 6) +
        unpackStrings(packed = "", firstLength = 16, key = 49)
}
