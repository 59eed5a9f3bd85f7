/*
 * Draws a bordered box, 300 dp tall, holding twelve hover targets: one for each of four callout
 * sides combined with start, centre and end arrow positions. Each target keeps its own open flag.
 * Moving the pointer onto a target opens its callout, and either the callout's dismiss request or
 * its primary button closes it again. Button labels come from a small table that is decoded when
 * the nested object is first used.
 */
package compose.views

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import compose.components.ArrowAlignment
import compose.components.Callout
import compose.components.CalloutAlignment

import jewel.Button

@OptIn(ExperimentalComposeUiApi::class)
internal object KitchenSinkCallouts {
    val content: @Composable (RowScope.() -> Unit) =
        (@Composable fun RowScope.() {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(300.dp)
                    .border(1.dp, Color.Black)
            ) {
                // Because this helper is declared inside the Box content, it can only be called
                // there, and it relies on BoxScope for align.
                @Composable
                fun BoxScope.CalloutContainer(
                    alignment: CalloutAlignment,
                    arrowAlignment: ArrowAlignment = ArrowAlignment.Center,
                    offset: DpOffset = DpOffset.Zero,
                ) {
                    // remember ties the flag to each call site, so each of the twelve calls gets
                    // an independent flag.
                    val calloutState = remember { mutableStateOf(false) }

                    // The modifiers pad, shift and align the target, set a crosshair cursor, and
                    // open the callout when the pointer enters. The enter handler returns false,
                    // so the event is not consumed, and leaving does not clear the flag.
                    Box(
                        modifier = Modifier
                            .padding(8.dp)
                            .offset(offset.x, offset.y)
                            .align(
                                when (alignment) {
                                    CalloutAlignment.Top -> Alignment.BottomCenter
                                    CalloutAlignment.Bottom -> Alignment.TopCenter
                                    CalloutAlignment.Start -> Alignment.CenterEnd
                                    CalloutAlignment.End -> Alignment.CenterStart
                                }
                            ).pointerHoverIcon(PointerIcon.Crosshair)
                            .pointerMoveFilter(
                                onEnter = {
                                    calloutState.value = true
                                    false
                                },
                            )
                    ) {
                        Text("")
                        // The callout is composed only while the flag is true, so dismissing it
                        // removes it from composition.
                        if (calloutState.value) {
                            // Headline and body are passed in from
                            // ComposableSingletonsKitchenSinkKt. The primary button clears the
                            // same flag as onDismissRequest.
                            Callout(
                                onDismissRequest = { calloutState.value = false },
                                alignment = alignment,
                                arrowAlignment = arrowAlignment,
                                headline = ComposableSingletonsKitchenSinkKt.calloutHeadline,
                                button = {
                                    Button(CalloutLabels.strings[2], { calloutState.value = false }, primary = true)
                                },
                                content = ComposableSingletonsKitchenSinkKt.calloutText
                            )
                        }
                    }
                }

                // In the Top and Bottom rows, the start-arrow and end-arrow targets are shifted 90
                // dp left and right of the centred one, so the three sit side by side.
                CalloutContainer(CalloutAlignment.Top, ArrowAlignment.Start, DpOffset(-90.dp, 0.dp))
                CalloutContainer(CalloutAlignment.Top)
                CalloutContainer(CalloutAlignment.Top, ArrowAlignment.End, DpOffset(90.dp, 0.dp))

                CalloutContainer(CalloutAlignment.Bottom, ArrowAlignment.Start, DpOffset(-90.dp, 0.dp))
                CalloutContainer(CalloutAlignment.Bottom)
                CalloutContainer(CalloutAlignment.Bottom, ArrowAlignment.End, DpOffset(90.dp, 0.dp))

                // The Start and End columns spread their three targets vertically instead, 80 dp
                // above and below the middle one.
                CalloutContainer(CalloutAlignment.Start, ArrowAlignment.Start, DpOffset(0.dp, -80.dp))
                CalloutContainer(CalloutAlignment.Start)
                CalloutContainer(CalloutAlignment.Start, ArrowAlignment.End, DpOffset(0.dp, 80.dp))

                CalloutContainer(CalloutAlignment.End, ArrowAlignment.Start, DpOffset(0.dp, -80.dp))
                CalloutContainer(CalloutAlignment.End)
                CalloutContainer(CalloutAlignment.End, ArrowAlignment.End, DpOffset(0.dp, 80.dp))
            }
        })

    /**
     * Holds the decoded button labels; as a nested object, it is initialised on the first access
     * to strings.
     */
    private object CalloutLabels {
        // Decoded from consecutive chunks; each chunk's length is stored just before it
        @JvmField
        val strings: Array<String> = decodeTable()

        private fun decodeTable(): Array<String> {
            val table = arrayOfNulls<String>(3)
            val encoded = ""
            var index = 0
            var chunkLength = '\r'.code
            var offset = -1
            // An empty input returns three empty strings instead of the partly filled table.
            if (encoded.isEmpty()) return Array(3) { "" }
            while (true) {
                // The first chunk is '\r'.code, 13 chars, starting at offset 0. After it, the char
                // at offset 13 is the next length, and that chunk starts at 14.
                offset++
                table[index++] = decode(34, scramble(encoded.substring(offset, offset + chunkLength)))
                offset += chunkLength
                if (offset >= encoded.length) {
                    break
                }
                chunkLength = encoded[offset].code
            }
            // The cast relies on the encoded input holding at least three chunks, so that no slot
            // is still null.
            @Suppress("UNCHECKED_CAST")
            return table as Array<String>
        }

        private fun scramble(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) {
                // Only one-char chunks get this extra XOR by 0x5d.
                chars[0] = (chars[0].code xor 0x5d).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 63
                    1 -> 88
                    2 -> 5
                    3 -> 114
                    4 -> 26
                    5 -> 114
                    else -> 93
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
