/*
 * Renders an organization heading through ItemTitle, with an icon whose description is a
 * translated string. The translation key is built once in the companion object. maskFirstChar
 * turns a string into a char array, and decodeString rewrites that array in place before interning
 * the result.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.components.layout.ItemTitle
import org.xnap.commons.i18n.I18n

class ProjectsListTitleContent(private val organizationName: String, private val i18n: I18n) {
    @Composable
    operator fun invoke() {
        // The description is looked up through i18n on each composition.
        ItemTitle(organizationName, displayIcon = true, iconDescription = i18n.tr(titleKey), iconContent = titleSpaceIconContent)
    }

    companion object {
        /**
         * Evaluated once when the companion initializes. maskFirstChar must run first because
         * decodeString works on the array it returns.
         */
        private val titleKey = decodeString(38, maskFirstChar(""))

        // Single-character inputs get their only char masked before decoding.
        private fun maskFirstChar(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                // XOR with 0x10 toggles a single bit, so applying it twice restores the original
                // char.
                chars[0] = (chars[0].code xor 0x10).toChar()
            }
            return chars
        }

        // XORs every char with the key and a mask that cycles over seven values.
        private fun decodeString(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask repeats every seven positions, so index 7 reuses index 0's mask of 29.
                val mask = when (index % 7) {
                    0 -> 29
                    1 -> 109
                    2 -> 33
                    3 -> 105
                    4 -> 93
                    5 -> 83
                    else -> 16
                }
                // XOR is its own inverse, so running the same key over the output again gives back
                // the input.
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the shared pooled instance for equal strings.
            return String(chars).intern()
        }
    }
}
