/*
 * Builds a two-entry string table once, when it is first used, by splitting an encoded string into
 * length-prefixed chunks and decoding each one; mainMenuOpenUrl then opens the first entry through
 * OS integration.
 */
package views

import com.jetbrains.toolbox.OSIntegrationManager

// The strings are stored encoded as length-prefixed chunks and decoded once.
private val openUrls: Array<String> = run {
    val strings = Array(2) { "" }
    var count = 0
    val encoded = ""
    val length = encoded.length
    // The first chunk has a fixed length of 29, so it covers offsets 0 to 28; offset 29 holds the
    // next chunk's length, and the increment at the top of the loop steps past it.
    var chunkLength = 0x1d
    var offset = -1
    if (encoded.isEmpty()) return@run strings
    while (true) {
        offset++
        strings[count++] = decode(42, prepareChars(encoded.substring(offset, offset + chunkLength)))
        offset += chunkLength
        if (offset >= length) {
            break
        }
        chunkLength = encoded[offset].code
    }
    strings
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x46).toChar()
    }
    return chars
}

private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The salts repeat every seven chars, and each is XORed with the key before being applied.
        val salt = when (i % 7) {
            0 -> 99
            1 -> 30
            2 -> 40
            3 -> 46
            4 -> 5
            5 -> 11
            else -> 70
        }
        chars[i] = (chars[i].code xor (key xor salt)).toChar()
    }
    return String(chars).intern()
}

suspend fun mainMenuOpenUrl(osIntegration: OSIntegrationManager) {
    osIntegration.openUrl(openUrls[0])
}
