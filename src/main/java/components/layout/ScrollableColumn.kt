/*
 * Builds a vertically scrolling column whose scrollbar shows only while the pointer is over it.
 * ScrollableColumn owns the scroll state and a scrollbar adapter, records its own bounds in the
 * root, and passes both to its content through composition locals. VerticalScrollable supplies the
 * box, the hover tracking, the optional top and bottom blinkers and the scrollbar.
 */
package components.layout

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.v2.ScrollbarAdapter
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp

import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.VerticalScrollbar
import compose.components.DefaultScrollbarPaddings

import jewel.unit

@Composable
fun ScrollableColumn(
    modifier: Modifier = Modifier,
    paddings: PaddingValues = PaddingValues(0.unit, DEFAULT_BLINKER_HEIGHT),
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable () -> Unit,
) {
    // Starts as Rect.Zero and is replaced after the first layout pass, so children see zero bounds
    // on their first composition.
    val rect = remember { mutableStateOf(Rect.Zero) }
    val adapter = rememberScrollbarAdapter(scrollState)
    // Tracks the column's bounds in the root so children can read them via LocalVerticalScrollableRect
    val globallyPositioned = remember(rect) {
        { coordinates: LayoutCoordinates ->
            rect.value = coordinates.boundsInRoot()
        }
    }
    // The same paddings go to VerticalScrollable for the blinkers and to the inner Column, where
    // they sit inside the scroll and move with the content.
    return VerticalScrollable(
        adapter,
        modifier = modifier.onGloballyPositioned(globallyPositioned),
        paddings = paddings,
    ) {
        // Because verticalScroll comes before padding, the padding is part of the scrolled content
        // rather than a fixed frame.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(paddings)
        ) {
            CompositionLocalProvider(
                LocalVerticalScrollableState provides scrollState,
                LocalVerticalScrollableRect provides rect.value
            ) {
                content()
            }
        }
    }
}

/**
 * null outside a ScrollableColumn, so readers must handle missing bounds.
 */
val LocalVerticalScrollableRect = compositionLocalOf<Rect?> { null }
/**
 * Outside a ScrollableColumn the default is a fresh ScrollState at offset 0 rather than null.
 */
val LocalVerticalScrollableState = compositionLocalOf<ScrollState?> {
    ScrollState(0)
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun VerticalScrollable(
    scrollbarAdapter: ScrollbarAdapter,
    modifier: Modifier = Modifier,
    paddings: PaddingValues = PaddingValues(0.unit, DEFAULT_BLINKER_HEIGHT),
    topBlinker: @Composable BoxScope.(Dp) -> Unit = {},
    bottomBlinker: @Composable BoxScope.(Dp) -> Unit = {},
    scrollbarPaddings: PaddingValues = DefaultScrollbarPaddings,
    content: @Composable () -> Unit
) {
    // false until the pointer enters, so the scrollbar is hidden when first shown.
    val scrollbarVisibleState = remember { mutableStateOf(false) }
    Box(
        modifier = modifier.pointerMoveFilter(
            onExit = remember(scrollbarVisibleState) {
                {
                    scrollbarVisibleState.value = false
                    // Returning false leaves the event unconsumed, so children still get enter and
                    // exit.
                    false
                }
            }, onEnter = remember(scrollbarVisibleState) {
                {
                    scrollbarVisibleState.value = true
                    false
                }
            }),
        contentAlignment = Alignment.TopStart
    ) {
        // Drawing order is top blinker, content, scrollbar, bottom blinker, so later items paint
        // over earlier ones. Each blinker receives the matching top or bottom padding.
        topBlinker(this, paddings.calculateTopPadding())
        content()
        // Aligned to the top end with its own paddings, independent of the content paddings.
        VerticalScrollbar(
            scrollbarVisibleState.value,
            scrollbarAdapter,
            modifier = Modifier.align(Alignment.TopEnd),
            paddings = scrollbarPaddings
        )
        bottomBlinker(this, paddings.calculateBottomPadding())
    }
}
