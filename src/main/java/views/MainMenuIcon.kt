/*
 * Draws the settings icon of the main menu inside a tooltip area, with both texts translated
 * through tra and given one named argument each. The companion builds two three-entry string lists
 * from encoded blobs through the file-private decodeBlob, each list with its own decoder and seed.
 * decodeBlob cuts a blob into length-prefixed chunks and hands each chunk to the decoder.
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import compose.jewel.TooltipArea
import jewel.Icon
import jewel.icons.icon.Settings
import jewel.unit
import org.xnap.commons.i18n.I18n

class MainMenuIcon(
	private val i18n: I18n,
) {

	companion object {
		// Tooltip text and its argument, stored encoded
		private val tooltipTexts: List<String> = decodeBlob("", 11) { decodeTooltipText(113, it) }

		// Icon description and its argument, stored encoded
		private val iconLabels: List<String> = decodeBlob("", 7) { decodeIconLabel(49, it) }

		private fun decodeTooltipText(seed: Int, chunk: String): String {
			val chars = chunk.toCharArray()
			// Single-char chunks get an extra XOR with 0x23 first.
			if (chars.size < 2) {
				chars[0] = (chars[0].code xor 0x23).toChar()
			}
			// Every char is then XORed with the seed XORed with a constant that repeats every 7
			// positions.
			for (i in chars.indices) {
				val key = when (i % 7) {
					0 -> 11
					1 -> 18
					2 -> 81
					3 -> 3
					4 -> 40
					5 -> 99
					else -> 35
				}
				chars[i] = (chars[i].code xor (seed xor key)).toChar()
			}
			return String(chars).intern()
		}

		private fun decodeIconLabel(seed: Int, chunk: String): String {
			val chars = chunk.toCharArray()
			if (chars.size < 2) {
				// The label decoder follows the same steps with 0x18 and its own constants.
				chars[0] = (chars[0].code xor 0x18).toChar()
			}
			for (i in chars.indices) {
				val key = when (i % 7) {
					0 -> 74
					1 -> 127
					2 -> 52
					3 -> 62
					4 -> 83
					5 -> 6
					else -> 24
				}
				chars[i] = (chars[i].code xor (seed xor key)).toChar()
			}
			return String(chars).intern()
		}
	}

	@Composable
	operator fun invoke() {
		TooltipArea(
			i18n.tra(
				tooltipTexts[1],
				tooltipTexts[2] to tooltipTexts[0]
			)
		) {
			Icon(
				jewel.icons.Icon.Settings,
				i18n.tra(
					iconLabels[2],
					iconLabels[0] to iconLabels[1]
				),
				2.25.unit,
				3.unit,
			)
		}
	}
}

// Splits an encoded blob into chunks: the first chunk has the given length,
// every following chunk is prefixed by a char holding its length
private fun decodeBlob(blob: String, firstLength: Int, decode: (String) -> String): List<String> {
	val result = ArrayList<String>()
	var length = firstLength
	var index = 0
	// An empty blob yields three empty strings, matching the three slots that invoke reads.
	if (blob.isEmpty()) return List(3) { "" }
	while (true) {
		// For example, with firstLength 11, chars 0..10 form the first chunk, the char at 11 gives
		// the next length, and that chunk starts at 12.
		result += decode(blob.substring(index, index + length))
		index += length
		if (index >= blob.length) {
			return result
		}
		length = blob[index].code
		index++
	}
}
