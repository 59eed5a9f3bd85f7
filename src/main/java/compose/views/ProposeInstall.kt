/*
 * Shows a centered prompt for installing a feed item, with its icon, a localized name-and-version
 * label, its download size and two buttons. Confirming opens the main screen and starts the
 * install in a global coroutine, while the other button goes back. Translation keys come from a
 * string table built once, when the file loads, by readChunks, keyChars and decrypt.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalFeedjetManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.i18n.tra

import components.layout.defaultViewContentPaddings

import compose.components.decorations.SecondaryText
import compose.jewel.NavigateBackHotkeyEffect

import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Label
import jewel.unit

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import navigation.Screen
import navigation.LocalNavigator

// Encrypted string table: two blobs of length-prefixed chunks, decrypted with keys 37 and 88.
@Suppress("UNCHECKED_CAST")
private val strings: Array<String> = run {
    // The count is shared by both readChunks calls, so the second blob's chunks go in the slots
    // after the first's.
    val result = arrayOfNulls<String>(14)
    var count = 0
    fun readChunks(blob: String, firstLength: Int, key: Int) {
        var start = 0
        var length = firstLength
        // An empty blob fills every slot, including any already written, with an empty string.
        if (blob.isEmpty()) return result.fill("")
        while (true) {
            result[count++] = decrypt(key, keyChars(blob.substring(start, start + length)))
            start += length
            if (start >= blob.length) return
            length = blob[start].code
            start++
        }
    }
    readChunks("", 4, 37)
    readChunks("", 44, 88)
    result as Array<String>
}

@Composable
fun ProposeInstall(feedItem: RemoteFeedItem) {

    val navigator = LocalNavigator.current
    val feedjetManager = LocalFeedjetManager.current
    val i18n = LocalI18n.current
    NavigateBackHotkeyEffect()
    Column(
        modifier = Modifier.fillMaxSize().padding(defaultViewContentPaddings),
        verticalArrangement = Arrangement.spacedBy(1.unit, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ImageFromDataUrl(feedItem.iconUrl, "", Modifier.size(16.unit))
        Label(
            tra(
                i18n,
                strings[12],
                strings[0] to feedItem.name,
                strings[5] to feedItem.version
            ).ifEmpty { "${feedItem.name} ${feedItem.version}" }
        )
        SecondaryText(humanFileSize(feedItem.downloadSize))
        Button(i18n.tr(strings[4]), {
            navigator.navigate(Screen.Main)
            // GlobalScope keeps the install running after this screen leaves composition.
            GlobalScope.launch { feedjetManager.installFeedjet(feedItem) }
        }, primary = true)
        Button(i18n.tr(strings[8]), {
            navigator.back()
        })
    }
}

private fun keyChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-char chunks get this extra XOR with 0x5f. An empty chunk throws here.
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0x5f).toChar()
    }
    return chars
}

private fun decrypt(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every 7 chars. At index 8 it is 118, and with key 37 the char is XORed
        // with 83.
        val mask = when (index % 7) {
            0 -> 110
            1 -> 118
            2 -> 39
            3 -> 47
            4 -> 52
            5 -> 12
            else -> 95
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
