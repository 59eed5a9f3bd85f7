/*
 * Runs the onEnter handler of the currently selected list item in a new coroutine on the given
 * scope, holding the shared mutex while it runs.
 */
package compose.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class LazyColumnEnterAction(
    private val scope: CoroutineScope,
    private val mutex: Mutex,
    private val items: List<ListItem>,
    private val currentIndex: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // The lock makes this run one at a time with other holders of the same mutex, and the
            // index is read only after it is acquired.
            mutex.withLock {
                // An out-of-range index, such as -1 or any index into an empty list, does nothing
                // instead of throwing.
                if (currentIndex.value in items.indices) {
                    items[currentIndex.value].onEnter()
                }
            }
        }
    }
}
