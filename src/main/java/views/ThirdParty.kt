/*
 * Shows the bundled third-party libraries as a scrolling list under a ViewHeader. The JSON list is
 * read from the classpath and parsed once per composition with parseThirdPartyLibraries. Each
 * library renders as two rows. The first holds its name, a Link when it has a URL or a Label
 * otherwise, with the version set to the right. The second holds its licence, using the same
 * Link-or-Label rule. The resource name comes from a file-level string table decoded from two
 * blocks with separate keys. When that entry is empty, THIRD_PARTY_LIBRARIES is used instead.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.parseThirdPartyLibraries
import components.layout.VerticalScrollable
import components.layout.ViewHeader
import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.Link
import jewel.Label
import jewel.PositionedLabels
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING

// Shipped with the app, read when no list is named
private const val THIRD_PARTY_LIBRARIES = "third-party-libraries.json"

@Composable
fun ThirdParty() {

    // remember keeps the parsed list across recompositions, so the resource is read only on first
    // composition. use closes the stream even if reading throws. The bytes are decoded as UTF-8
    // before parsing.
    val thirdPartyLibraries = remember {
        Thread.currentThread().contextClassLoader.getResourceAsStream(decodedStrings[2]!!.ifEmpty { THIRD_PARTY_LIBRARIES }).use { it.readAllBytes() }.let { parseThirdPartyLibraries(it.toString(
            Charsets.UTF_8)) }
    }

    // The same list state drives both the LazyColumn and the scrollbar adapter, which keeps the
    // scrollbar in step with the list.
    val lazyListState = rememberLazyListState()

    Column {
        ViewHeader()

        VerticalScrollable(
            scrollbarAdapter = rememberScrollbarAdapter(lazyListState),
            modifier = Modifier.fillMaxSize()
        ) {

            LazyColumn(
                modifier = Modifier.padding(PaddingValues(horizontal = APP_HORIZONTAL_PADDING)),
                state = lazyListState
            ) {
                // The first item gets DEFAULT_BLINKER_HEIGHT above it and the last gets it below,
                // while the other edges get 1 unit. With a single library, index 0 is both first
                // and last, so it gets the larger padding on both edges.
                itemsIndexed(thirdPartyLibraries) { index, thirdPartyLibrary ->

                    Column(
                        modifier = Modifier.padding(
                            top = if (index == 0) DEFAULT_BLINKER_HEIGHT else 1.0.unit,
                            bottom = if (index == thirdPartyLibraries.size - 1) DEFAULT_BLINKER_HEIGHT else 1.0.unit
                        )
                    ) {

                        Row(modifier = Modifier.padding(vertical = 0.5.unit),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top) {
                            if (thirdPartyLibrary.url.isNotEmpty()) {
                                Link(text = thirdPartyLibrary.name,
                                    url = thirdPartyLibrary.url)
                            } else {
                                Label(text = thirdPartyLibrary.name)
                            }

                            PositionedLabels.right(text = thirdPartyLibrary.version)
                        }
                        // The last library's licence row gets 1 unit of bottom padding instead of
                        // 0.5.
                        Row(modifier = Modifier.padding(top = 0.5.unit,
                            bottom = if (index == thirdPartyLibraries.size - 1) 1.0.unit else 0.5.unit),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top)
                        {

                            if (thirdPartyLibrary.license.url.isNotEmpty()) {
                                Link(text = thirdPartyLibrary.license.name,
                                    url = thirdPartyLibrary.license.url)
                            } else {
                                Label(text = thirdPartyLibrary.license.name)
                            }
                        }
                    }
                }
            }
        }
    }

}

/**
 * Nine slots are filled in order from two packed blocks. The first block starts with a chunk
 * length of 27 and key 105. The second starts with 28 and key 74, and its strings land after the
 * first block's. If the first block is empty, all nine slots are empty strings.
 */
private val decodedStrings: Array<String?> = run {
    val strArr = arrayOfNulls<String>(9)
    var count = 0
    var encoded = ""
    var length = encoded.length
    var chunkLength = '\u001b'.code
    var key = 105
    var secondPart = false
    var index = -1
    if (encoded.isEmpty()) return@run Array<String?>(9) { "" }
    while (true) {
        // index starts at -1 for each block, so the increment makes every chunk start one past its
        // length char.
        index++
        strArr[count++] = decodeString(key, maskedChars(encoded.substring(index, index + chunkLength)))
        index += chunkLength
        // While the block has text left, the char at index is the next chunk's length.
        if (index < length) {
            // each following chunk is prefixed by its length
            chunkLength = encoded[index].code
            continue
        }
        // The first time a block runs out, the loop switches to the second block. The second time,
        // it stops.
        if (secondPart) break
        // the second block has its own key and first chunk length
        encoded = ""
        length = encoded.length
        chunkLength = '\u001c'.code
        key = 74
        secondPart = true
        index = -1
    }
    strArr
}

private fun maskedChars(str: String): CharArray {
    val cArr = str.toCharArray()
    // A one-char chunk gets an extra XOR with 0xc before the positional pass.
    if (cArr.size < 2) {
        cArr[0] = (cArr[0].code xor 0xc).toChar()
    }
    return cArr
}

private fun decodeString(num: Int, cArr: CharArray): String {
    val length = cArr.size
    var i = 0
    while (true) {
        if (length <= i) {
            val str = String(cArr)
            return str.intern()
        }
        val c = cArr[i]
        // The mask cycles through seven values by i mod 7 and is combined with num before the XOR.
        val mask = when (i % 7) {
            0 -> 55
            1 -> 63
            2 -> 125
            3 -> 115
            4 -> 53
            5 -> 119
            else -> 12
        }

        cArr[i] = (c.code.xor(num.xor(mask))).toChar()
        i += 1
    }
}
