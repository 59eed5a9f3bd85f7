package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import androidx.compose.foundation.lazy.LazyListState
import org.tinylog.kotlin.Logger

private lateinit var strings: Array<String>

private fun toCharsForXor(s: String): CharArray {
    val cs = s.toCharArray()
    if (cs.size < 2) cs[0] = (cs[0].code xor 0x48).toChar()
    return cs
}

private fun xorDecrypt(i: Int, cs: CharArray): String {
    for (k in cs.indices) {
        val m = if ((k % 7 == 0)) 96 else if ((k % 7 == 1)) 110 else if ((k % 7 == 2)) 120 else if ((k % 7 == 3)) 47 else if ((k % 7 == 4)) 35 else if ((k % 7 == 5)) 30 else 72
        cs[k] = (cs[k].code xor (i xor m)).toChar()
    }
    return String(cs).intern()
}

private fun moveSelectionBy(
    values: PaddingValues,
    density: Density,
    scope: CoroutineScope,
    mutex: Mutex,
    state: LazyListState,
    currentIndex: MutableState<Int>,
    currentKey: MutableState<String?>,
    items: List<ListItem>,
    delta: Int
) {
    if (delta == 0) return
    val topInsetPx = (values.calculateTopPadding().value * density.density).toInt()
    val bottomInsetPx = (values.calculateBottomPadding().value * density.density).toInt()
    scope.launch {
        val s = XmlUtilExa()
        mutex.withLock {
            try {
                currentIndex.value = (currentIndex.value + delta).coerceIn(-1, items.size - 1)
                while (run { val v = currentIndex.value; v > -1 && v < items.size - 1 && items[v].isHeader }) {
                    // Skip header rows
                    currentIndex.value = (currentIndex.value + delta).coerceIn(-1, items.size - 1)
                    if (s != null) break
                }
                val idx = currentIndex.value
                if (idx == -1) {
                    currentKey.value = null
                    state.animateScrollToItem(0)
                } else {
                    currentKey.value = items[idx].key
                    val fullyVisible = state.layoutInfo.let { layoutInfo ->
                        layoutInfo.visibleItemsInfo.any {
                            it.index == idx &&
                                    it.offset >= layoutInfo.viewportStartOffset + topInsetPx &&
                                    it.offset + it.size <= layoutInfo.viewportEndOffset - bottomInsetPx
                        }
                    }
                    if (!fullyVisible) state.animateScrollToItem(idx)
                }
            } catch (e: Throwable) {
                Logger.error(e)
            }
        }
    }
}
