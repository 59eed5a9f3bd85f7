/*
 * Builds a fixed table of label strings once, on first use of the object, by splitting packed
 * segments into entries and reversing a per-character XOR on each. readSegment walks a segment,
 * passes each entry through prepare and decode, and appends results in order, so each index into
 * decodedStrings depends on the order of the readSegment calls.
 */
package compose.views.tools.available.components

internal object ButtonLabels {

    // Labels are kept encoded; each segment holds entries whose length is stored in the char before them.
    val decodedStrings: Array<String> = mutableListOf<String>().also { labels ->
        readSegment("", 50, 109, labels)
        readSegment("", 7, 15, labels)
    }.toTypedArray()

    private fun readSegment(packed: String, firstLength: Int, key: Int, into: MutableList<String>) {
        // The first entry has no length prefix, so its length comes from the caller; each later
        // length is read from the char that follows the previous entry.
        var length = firstLength
        var index = -1
        if (packed.isEmpty()) return repeat(8) { into += "" }
        while (true) {
            index++
            into += decode(key, prepare(packed.substring(index, index + length)))
            index += length
            if (index >= packed.length) return
            length = packed[index].code
        }
    }

    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size < 2) chars[0] = (chars[0].code xor 0x31).toChar()
        return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
        for (i in chars.indices) {
            val mask = when (i % 7) {
                0 -> 93
                1 -> 54
                2 -> 5
                3 -> 17
                4 -> 92
                5 -> 17
                else -> 49
            }
            // The mask cycles by position modulo 7 and is combined with the segment key; XOR
            // undoes itself, so applying it restores the stored text.
            chars[i] = (chars[i].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
