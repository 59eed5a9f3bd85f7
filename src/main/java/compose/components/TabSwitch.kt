/*
 * A tab strip. Tab titles are laid out in a horizontally scrollable SubcomposeLayout with an
 * indicator under the selected title, followed by a divider and then the selected item's content.
 * Selection is owned by the caller: clicks and hotkeys only report an index and an EventGenerator
 * through onItemSelected, and the new selectedItemIndex must come back in.
 * TabSwitchScrollableTabData remembers the last tab it centred and animates the row only when the
 * selection changes. getNextIndex gives the hotkeys the neighbouring enabled tab, wrapping round
 * the ends.
 */
package compose.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.analytics.EventGenerator
import compose.components.decorations.DEFAULT_ANIMATION_DURATION
import compose.jewel.HotkeyEffect
import compose.navigation.ChangeTab
import compose.navigation.ChangeTabBack
import jewel.unit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.DIVIDER_COLOR
import unnamed.SECONDARY_TEXT_COLOR

/** Height of the row of tab titles. */
val DefaultTabHeight: Dp = 4.unit

/** Padding around the content of a tab. */
val defaultTabSwitchContentPadding = PaddingValues(horizontal = 0.unit, vertical = 2.unit)

/** Offset of a tab's badge from the end of its title, in px. */
internal val DefaultBadgeOffset = IntOffset(4, 0)

/** Layout id of the badge that follows a tab title. */
internal const val TabSwitchBadgeTabId = "TabSwitchBadge"

/**
 * The gap between titles, passed to the measure policy.
 */
private val TabDelimiter = 2.unit
/**
 * Given in dp, not in units.
 */
private val IndicatorHeight = 2.dp

/** A tab of a [TabSwitch]: its title ([tabContent]) and the [content] shown while it is selected. */
interface TabSwitchItem {
    /**
     * Applied to the content column, not to the title.
     */
    val modifier: Modifier
    /**
     * Drawn as caption text after the title. null means the tab has no badge.
     */
    val badge: String?
    val tooltip: (@Composable () -> Unit)?
    val scrollable: Boolean
    /**
     * A disabled tab is drawn at half alpha, ignores clicks and is skipped by the hotkeys.
     */
    val enabled: Boolean
    /**
     * Applied inside the content column, after the scroll modifier.
     */
    val contentPadding: PaddingValues
    /**
     * Composed only while this tab is selected.
     */
    val content: @Composable () -> Unit
    /**
     * Receives a style that is already bold or secondary according to the selection.
     */
    val tabContent: @Composable (TextStyle) -> Unit
}

/** Position of a tab title in the row, as laid out. */
class TabSwitchTabPosition(val left: Dp, val width: Dp) {
    /**
     * The last tab's right edge gives the full width of the row.
     */
    val right: Dp get() = left + width
}

internal enum class TabSwitchTabRowSlots { Tabs, Indicator }

/** The index of the next enabled item after (or before) [index], going round; [index] if there is none. */
internal fun getNextIndex(items: List<TabSwitchItem>, index: Int, forward: Boolean): Int {
    // Adding size keeps the modulo non-negative. With 4 items and item 0 disabled, going forward
    // from 3 gives (3 + 1 + 4) % 4 = 0, which is skipped, then 1, which is returned. An empty
    // list, or a full loop with no other enabled tab, ends at index.
    val step = if (forward) 1 else -1
    var next = index
    repeat(items.size) {
        next = (next + step + items.size) % items.size
        if (items[next].enabled) return next
    }
    return index
}

/** Scrolls the tab row so that a newly selected tab is centred when it is laid out. */
internal class TabSwitchScrollableTabData(
    private val scrollState: ScrollState,
    private val coroutineScope: CoroutineScope
) {
    /**
     * null until the first layout, so the first layout always centres the selected tab.
     */
    private var selectedTab: Int? = null

    fun onLaidOut(density: Density, edgeOffset: Int, tabPositions: List<TabSwitchTabPosition>, selectedTab: Int) {
        // Repeated layouts with the same selection return here, so a user's manual scrolling is
        // not undone on every relayout.
        if (this.selectedTab == selectedTab) return
        this.selectedTab = selectedTab
        // An index without a position is still recorded, so that selection is not retried on later
        // layouts.
        val tab = tabPositions.getOrNull(selectedTab) ?: return
        val offset = with(density) {
            // visibleWidth is the viewport, because maxValue is the content width minus the
            // viewport. For example, with total 1000 and maxValue 400, the visible width is 600. A
            // tab at 700 with width 100 then gives 700 - (300 - 50) = 450, which is clamped to
            // 400.
            val totalWidth = tabPositions.last().right.roundToPx() + edgeOffset
            val visibleWidth = totalWidth - scrollState.maxValue
            val centered = tab.left.roundToPx() - (visibleWidth / 2 - tab.width.roundToPx() / 2)
            centered.coerceIn(0, (totalWidth - visibleWidth).coerceAtLeast(0))
        }
        // No animation starts when the row is already at the target offset.
        if (scrollState.value != offset) {
            coroutineScope.launch {
                scrollState.animateScrollTo(offset, tween(DEFAULT_ANIMATION_DURATION, easing = FastOutSlowInEasing))
            }
        }
    }
}

/**
 * A row of tab titles with an indicator under the selected one, and the selected tab's content below it.
 * Ctrl+Tab / Ctrl+Shift+Tab switch to the next / previous enabled tab.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TabSwitch(
    items: List<TabSwitchItem>,
    selectedItemIndex: Int,
    onItemSelected: (Int, EventGenerator) -> Unit,
    modifier: Modifier = Modifier,
    padding: Dp = APP_HORIZONTAL_PADDING,
) {
    val scrollState = rememberScrollState()
    val coroutineScope = rememberCoroutineScope()
    // Keyed on both arguments, so the same instance, with its last centred tab, lives as long as
    // they do.
    val scrollableTabData = remember(scrollState, coroutineScope) { TabSwitchScrollableTabData(scrollState, coroutineScope) }
    val indicatorColor = MaterialTheme.colors.secondary

    // rememberUpdatedState lets the hotkey lambdas, registered once, always call a handler built
    // from the latest items and index.
    val switchForward by rememberUpdatedState(TabSwitchTabRowKeyboardForward(onItemSelected, items, selectedItemIndex))
    val switchBackward by rememberUpdatedState(TabSwitchTabRowKeyboardBackward(onItemSelected, items, selectedItemIndex))
    HotkeyEffect(ChangeTab) { switchForward() }
    HotkeyEffect(ChangeTabBack) { switchBackward() }

    Column(modifier) {
        val tabs: @Composable () -> Unit = {
            items.forEachIndexed { index, item ->
                val selected = index == selectedItemIndex
                // The selected title is bold in onSurface, and the others are normal weight in the
                // secondary text colour.
                val style = MaterialTheme.typography.body1.copy(
                    color = if (selected) MaterialTheme.colors.onSurface else SECONDARY_TEXT_COLOR.current,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                )
                val title: @Composable () -> Unit = {
                    Box(
                        Modifier.height(DefaultTabHeight)
                            .widthIn(min = DefaultTabHeight) // a tab whose title is blank can still be chosen
                            .alpha(if (item.enabled) 1f else 0.5f)
                            .clickable(enabled = item.enabled, onClick = TabSwitchTabRowMouseSwitch(onItemSelected, index))
                            .pointerHoverIcon(if (item.enabled) PointerIcon.Hand else PointerIcon.Default),
                        contentAlignment = Alignment.Center
                    ) {
                        // Each item draws its own title with the style given.
                        item.tabContent(style)
                    }
                }
                val tooltip = item.tooltip
                // The tooltip wraps only the title, not the badge.
                if (tooltip != null) TooltipArea(tooltip = { tooltip() }) { title() } else title()
                item.badge?.let {
                    // Tagged with the badge layout id and emitted after its title.
                    Text(it, Modifier.layoutId(TabSwitchBadgeTabId), style = MaterialTheme.typography.caption)
                }
            }
        }
        // Drawn from the laid-out positions, and nothing is drawn when the selected index has no
        // position.
        val indicator: @Composable (List<TabSwitchTabPosition>) -> Unit = { tabPositions ->
            tabPositions.getOrNull(selectedItemIndex)?.let { position ->
                Box(
                    Modifier.fillMaxWidth()
                        .wrapContentSize(Alignment.BottomStart)
                        .offset(x = position.left)
                        .width(position.width)
                        .height(IndicatorHeight)
                        .background(indicatorColor)
                )
            }
        }
        // The row fills the width and scrolls horizontally when the titles are wider than the
        // space.
        SubcomposeLayout(
            Modifier.fillMaxWidth().wrapContentSize(Alignment.CenterStart).horizontalScroll(scrollState),
            TabSwitchScrollableTabRowMeasure(padding, TabDelimiter, tabs, scrollableTabData, selectedItemIndex, indicator)
        )
        // A 1 dp divider spans the full width under the row.
        Box(Modifier.fillMaxWidth().height(1.dp).background(DIVIDER_COLOR.current))

        // With an out-of-range index, the row and divider still show, but no content does.
        val selectedItem = items.getOrNull(selectedItemIndex) ?: return@Column
        // Only items marked scrollable get a vertical scroll over their content column.
        val contentModifier = if (selectedItem.scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier
        Column(selectedItem.modifier.then(contentModifier).padding(selectedItem.contentPadding)) {
            TabSwitchTabContentItem(selectedItem).invoke()
        }
    }
}
