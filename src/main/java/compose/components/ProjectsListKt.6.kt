package compose.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import unnamed.DisposableShortcutSubscription

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LazyColumnWithKeyboardNavigation(
    items: List<ListItem>,
    state: LazyListState = rememberLazyListState(),
    preselectFirst: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
) {
    // KEYBOARD LOGIC
    val density = LocalDensity.current
    val currentIndex = remember { mutableStateOf( -1) }
    // This needs to survive recompositions; index-based selection breaks when the underlying list order/count changes.
    val currentKey = remember { mutableStateOf<String?>(null) }
    val coroutineScope = rememberCoroutineScope()
    val moveMutex = remember { Mutex() } // Mutex lock to prevent multiple moves happening at once
    LaunchedEffect(items, preselectFirst) {
        // Whenever the list changes (filter/sort/etc), re-pin selection by stable key, not by old index.
        // If the key still exists, keep it selected at its new position. If it doesn't, clear selection.
        moveMutex.withLock {
            // Make sure the selected id exists, if it doesn't make it null
            val selectedId = currentKey.value
            // Get the index of the selected item if it's in the list
            val newIndex: Int = items.indexOfFirst { it.key == selectedId }
            currentIndex.value = newIndex
            if (currentIndex.value == -1) {
                currentKey.value = null
            }

            if (preselectFirst && currentIndex.value == -1) {
                val firstSelectable = items.indexOfFirst { !it.isHeader }
                currentIndex.value = firstSelectable
                if (currentIndex.value != -1) {
                    currentKey.value = items[currentIndex.value].key
                }
            }
        }
    }

    // Window shortcuts (single lambda with DSL receivers)
    DisposableShortcutSubscription(items) {
        addShortcut(Key.Home) {
            // Find the first item
            coroutineScope.launch {
                moveMutex.withLock {
                    val index = 0
                    currentIndex.value = index
                    currentKey.value = items[currentIndex.value].key
                    smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                }
            }
        }
        addShortcut(Key.MoveEnd) {
            // Find the last item
            coroutineScope.launch {
                moveMutex.withLock {
                    val index = items.lastIndex
                    currentIndex.value = index
                    currentKey.value = items[currentIndex.value].key
                    smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                }
            }
        }
        addShortcut(Key.PageUp) {
            // Move up an estimated number of rows
            coroutineScope.launch {
                moveMutex.withLock {
                    val info = state.layoutInfo
                    val listHeightPx = info.viewportEndOffset - info.viewportStartOffset

                    // If the list isn't measured yet, jump like arrows
                    if (listHeightPx <= 0) {
                        var newIndex = currentIndex.value - 10

                        newIndex = newIndex.coerceAtLeast(0)

                        currentIndex.value = newIndex
                        currentKey.value = items[currentIndex.value].key
                        smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                    } else {

                        // Use visible items to estimate row height
                        val visible = info.visibleItemsInfo
                        val rowHeightPx = if (visible.isNotEmpty()) {
                            visible.maxOf { it.size }.coerceAtLeast(1)
                        } else {
                            48.dp.value.toInt() * density.density.toInt()
                        }

                        // Calculate rows per page
                        val rowsPerPage = (listHeightPx / rowHeightPx).coerceAtLeast(1)

                        var newIndex = currentIndex.value - rowsPerPage

                        newIndex = newIndex.coerceAtLeast(0)

                        currentIndex.value = newIndex
                        currentKey.value = items[currentIndex.value].key
                        smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                    }
                }
            }
        }
        addShortcut(Key.PageDown) {
            // Move down an estimated number of rows
            coroutineScope.launch {
                moveMutex.withLock {
                    val info = state.layoutInfo
                    val listHeightPx = info.viewportEndOffset - info.viewportStartOffset

                    // If the list isn't measured yet, jump like down arrows
                    if (listHeightPx <= 0) {
                        var newIndex = currentIndex.value + 10
                        // Don't go past the end
                        newIndex = newIndex.coerceAtMost(items.lastIndex)
                        currentIndex.value = newIndex
                        // Record the item identity so it stays selected if the list changes later
                        currentKey.value = items[currentIndex.value].key
                        smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                    } else {
                        // Use visible items to estimate row height
                        val visible = info.visibleItemsInfo
                        val rowHeightPx = if (visible.isNotEmpty()) {
                            visible.maxOf { it.size }.coerceAtLeast(1)
                        } else {
                            48.dp.value.toInt() * density.density.toInt()
                        }

                        // Calculate rows per page
                        val rowsPerPage = (listHeightPx / rowHeightPx).coerceAtLeast(1)
                        var newIndex = currentIndex.value + rowsPerPage
                        // Don't go past the end
                        newIndex = newIndex.coerceAtMost(items.lastIndex)

                        currentIndex.value = newIndex
                        // Record the item identity so it stays selected if the list changes later
                        currentKey.value = items[currentIndex.value].key
                        smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                    }
                }
            }
        }
        addShortcut(Key.DirectionDown) {
            coroutineScope.launch {
                moveMutex.withLock {
                    val newIndex = moveTo(currentIndex.value, 1, items.indices)
                    // If we're already at the end, there's nothing to change
                    if (newIndex == currentIndex.value) return@launch

                    currentIndex.value = newIndex
                    // Record the item identity so it stays selected if the list changes later
                    currentKey.value = items[currentIndex.value].key

                    smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                }
            }
        }
        addShortcut(Key.DirectionUp) {
            coroutineScope.launch {
                moveMutex.withLock {
                    val newIndex = moveTo(currentIndex.value, -1, items.indices)
                    // If we're already at the start, there's nothing to change
                    if (newIndex == currentIndex.value) return@launch

                    currentIndex.value = newIndex
                    // Record the item identity so it stays selected if the list changes later
                    currentKey.value = items[currentIndex.value].key

                    smartCenterScroll(items, currentIndex.value, contentPadding, density, state)
                }
            }
        }
        addShortcut(Key.Enter) {
            coroutineScope.launch {
                moveMutex.withLock {
                    if (items.size - 1 >= currentIndex.value) {
                        // Code to execute on the key item when enter is pressed
                        val item = items[currentIndex.value]
                    }
                }
            }
        }
    }
    // Projects list
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.surface),
        state = state,
        contentPadding = contentPadding,
    ) {
        // Note: the key is very important for stability: it maps back to the same row across layout changes,
        // else the selected row can change when the order of the list changes
        items.forEachIndexed { index, item ->
            if (item.isHeader) {
                stickyHeader( key = item.key) {
                    ListHeader(item)
                }
            } else {
                item(key = item.key) {
                    ListRow(item, index, currentIndex.value)
                }
            }
        }
    }
}
