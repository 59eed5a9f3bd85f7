/*
 * Handles a tab selection in a coroutine on the toolbox window. It writes the tab into storage
 * state, sends a Tabs UI statistics event that pairs the first unpacked message with the tab name,
 * and refreshes projects when Projects is chosen. The message table is unpacked once, when the
 * file loads, by splitting a packed string into chunks and XOR-decoding each chunk.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.States
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private val messages: Array<String> = unpackStrings("")

// The table is a sequence of length-prefixed chunks; the first chunk has length 5
private fun unpackStrings(packed: String): Array<String> {
    // Sized for two strings, and count indexes it as chunks are decoded.
    val strings = arrayOfNulls<String>(2)
    var count = 0
    val length = packed.length
    var chunkLength = 5
    var index = -1
    if (packed.isEmpty()) return Array(2) { "" }
    while (true) {
        index++
        strings[count++] = decodeChars(67, prepareChars(packed.substring(index, index + chunkLength)))
        index += chunkLength
        if (index >= length) {
            break
        }
        // The char after each chunk gives the next chunk's length as its code.
        chunkLength = packed[index].code
    }
    @Suppress("UNCHECKED_CAST")
    return strings as Array<String>
}

private fun prepareChars(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x0e).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // Masks repeat every seven characters, and each char is XORed with key XOR mask.
        val mask = when (i % 7) {
            0 -> 72
            1 -> 69
            2 -> 15
            3 -> 29
            4 -> 109
            5 -> 126
            else -> 14
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning lets equal decoded strings share one instance.
    return String(chars).intern()
}

internal class ToolboxWindowContentTabSelected(
    private val toolboxWindow: ToolboxWindow,
) : (Tab) -> Unit {
    override fun invoke(tab: Tab) {
        toolboxWindow.launch {
            // update retries its copy until the state swap succeeds, and storage is written before
            // the event, so the tab is saved even if a later step fails.
            toolboxWindow.storageManager.storage.update { it.copy(tab = tab) }

            toolboxWindow.statisticsManager.event(
                States.UI.Tabs,
                EventData(messages[0] to tab.name)
            )

            // Only the Projects tab triggers a refresh.
            if (tab == Tab.Projects) {
                toolboxWindow.projectsManager.refresh()
            }
        }
    }
}
