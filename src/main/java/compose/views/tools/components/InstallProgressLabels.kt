/*
 * Builds a fixed table of eight strings once, on first access, by reading length-prefixed chunks
 * from a source string and XOR-decoding each chunk. After the first source is used up, a second
 * source with its own starting length and key is read, and then the loop stops.
 */
package compose.views.tools.components

internal object InstallProgressLabels {
    // Encoded string table; entry 4 is the translation key of the link button text.
    @Suppress("UNCHECKED_CAST")
    val labels: Array<String> = run {
        val ss = arrayOfNulls<String>(8)
        var i = 0
        var s = ""
        var c = 'J'
        var key = 127
        var pos = 0
        var secondPart = false
        if (s.isEmpty()) return@run Array(8) { "" }
        while (true) {
            ss[i++] = decodeString(key, splitChars(s.substring(pos, pos + c.code)))
            pos += c.code
            if (pos < s.length) {
                // each chunk is preceded by a character holding its length
                c = s[pos]
                pos++
            } else if (!secondPart) {
                secondPart = true
                s = ""
                c = '2'
                key = 34
                pos = 0
            } else {
                break
            }
        }
        ss as Array<String>
    }

    private fun splitChars(s: String): CharArray {
        val cs = s.toCharArray()
        // One-character chunks get an extra XOR with 0x8 before the regular decoding.
        if (cs.size < 2) {
            cs[0] = (cs[0].code xor 0x8).toChar()
        }
        return cs
    }

    /**
     * XORs each character with the key, itself XORed with one of seven masks chosen by the
     * character's index modulo 7, so the mask sequence repeats every seven characters.
     */
    private fun decodeString(i: Int, cs: CharArray): String {
        for (j in cs.indices) {
            val mask = when (j % 7) {
                0 -> 73
                1 -> 3
                2 -> 122
                3 -> 7
                4 -> 89
                5 -> 13
                else -> 8
            }
            cs[j] = (cs[j].code xor (i xor mask)).toChar()
        }
        return String(cs).intern()
    }
}
