/*
 * Measures a horizontally scrollable tab row inside a subcompose layout. Tabs and their optional
 * badges are subcomposed together, and each badge is moved into a map keyed by the index of the
 * tab it follows. The row width is the sum of both edge paddings, the delimiters, the tabs and the
 * badges. Placement is handed to TabSwitchScrollableTabRowPlacement with the same placeables and
 * the width and height holders computed here.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.jvm.internal.Ref
import kotlin.math.max

internal class TabSwitchScrollableTabRowMeasure(
    private val edgePadding: Dp,
    private val tabDelimiter: Dp,
    private val tabs: @Composable () -> Unit,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit
) : (SubcomposeMeasureScope, Constraints) -> MeasureResult {
    override fun invoke(subcomposeMeasureScope: SubcomposeMeasureScope, constraints: Constraints): MeasureResult {
        val edgePaddingPx = subcomposeMeasureScope.run { edgePadding.roundToPx() }
        val tabDelimiterPx = subcomposeMeasureScope.run { tabDelimiter.roundToPx() }
        // Dropping the minimum width lets each child take its own width instead of being stretched
        // to the row's minimum.
        val childConstraints = constraints.copy(minWidth = 0)
        val badgePlaceables = mutableMapOf<Int, Placeable>()
        val placeables = subcomposeMeasureScope.subcompose(
            TabSwitchTabRowSlots.Tabs,
            tabs
        ).mapIndexed { index, measurable ->
            if (measurable.layoutId == TabSwitchBadgeTabId) {
                // Subtracting the badges already seen turns a child position into a tab position.
                // For children tab0, badge, tab1, badge, the second badge gets key 3 - 1 - 1 = 1.
                val parentTabIndex = index - badgePlaceables.size - 1 // a badge belongs to the tab before it
                badgePlaceables[parentTabIndex] = measurable.measure(childConstraints)
                return@mapIndexed null
            }
            measurable.measure(childConstraints)
        }.filterNotNull()

        // With no tabs there are no delimiters, so the width starts as just the two edge paddings.
        val layoutWidth = Ref.IntRef().apply { element = edgePaddingPx * 2 + maxOf(placeables.size - 1, 0) * tabDelimiterPx }
        val layoutHeight = Ref.IntRef()

        placeables.forEachIndexed { index, placeable ->
            layoutWidth.element += placeable.width

            if (badgePlaceables.containsKey(index))
                layoutWidth.element += badgePlaceables.getValue(index).width + DefaultBadgeOffset.x

            // Only tabs set the height, so badges never make the row taller.
            layoutHeight.element = max(layoutHeight.element, placeable.height)
        }

        // Position the children.
        return subcomposeMeasureScope.layout(layoutWidth.element, layoutHeight.element) {
            TabSwitchScrollableTabRowPlacement(edgePaddingPx, placeables, subcomposeMeasureScope, scrollableTabData, selectedTabIndex, tabDelimiterPx, badgePlaceables, indicator, layoutWidth, layoutHeight).invoke(this)
        }
    }
}
