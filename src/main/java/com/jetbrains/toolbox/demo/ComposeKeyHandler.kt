/*
 * Adapts a window's key-event handling into a plain function value. Invoking it hands each key
 * event to the window's onKeyEvent and returns that method's Boolean result unchanged. A companion
 * holds a small table of names, which unpack builds at class load by cutting the packed text into
 * chunks and passing each chunk through toChars and decode.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.ui.input.key.KeyEvent

private class ComposeKeyHandler(private val receiver: ToolboxWindow.ComposeApplicationWindow) : (KeyEvent) -> Boolean {
  override fun invoke(keyEvent: KeyEvent): Boolean {
    return receiver.onKeyEvent(keyEvent)
  }

  private companion object {
    private val KEY_TABLE = intArrayOf(15, 111, 95, 15, 104, 52, 97)

    // Parameter name, referenced method name and its JVM signature, packed as length-prefixed chunks.
    private val names: Array<String?> = unpack("")

    private fun unpack(packed: String): Array<String?> {
      val result = arrayOfNulls<String>(3)
      var count = 0
      // The first chunk is two characters long. After each chunk, the character at the current
      // position gives the next chunk's length and is then skipped by position++.
      var chunkLength = 2
      var position = -1
      if (packed.isEmpty()) return Array<String?>(3) { "" }
      while (true) {
        position++
        result[count++] = decode(6, toChars(packed.substring(position, position + chunkLength)))
        position += chunkLength
        if (position >= packed.length) {
          break
        }
        chunkLength = packed[position].code
      }
      return result
    }

    private fun toChars(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size < 2) {
        // A chunk of only one character gets an extra XOR with 0x61 before the common decode step.
        chars[0] = (chars[0].code xor 0x61).toChar()
      }
      return chars
    }

    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // Each character is XORed with the key XOR the table entry at index mod 7, so the
        // seven-entry table repeats along longer chunks.
        chars[index] = (chars[index].code xor (key xor KEY_TABLE[index % 7])).toChar()
      }
      return String(chars).intern()
    }
  }
}
