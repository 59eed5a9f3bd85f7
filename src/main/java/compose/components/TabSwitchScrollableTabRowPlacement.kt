/*
 * Places tabs left to right starting at the edge padding, puts each badge just after its tab, and
 * records each tab's left edge and width in dp. Those positions are then used to subcompose the
 * indicator across the whole row. They are also passed to scrollableTabData.onLaidOut along with
 * the padding and the selected index.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeMeasureScope
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.Ref

internal class TabSwitchScrollableTabRowPlacement(
    private val padding: Int,
    private val tabPlaceables: List<Placeable>,
    private val subcomposeScope: SubcomposeMeasureScope,
    private val scrollableTabData: TabSwitchScrollableTabData,
    private val selectedTabIndex: Int,
    private val delimiter: Int,
    private val badgePlaceables: Map<Int, Placeable>,
    private val indicator: @Composable (tabPositions: List<TabSwitchTabPosition>) -> Unit,
    private val layoutWidth: Ref.IntRef,
    private val layoutHeight: Ref.IntRef
) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(scope: Placeable.PlacementScope) {
        val tabPositions = mutableListOf<TabSwitchTabPosition>()
        // Example: padding 16, tab widths 100 and 80, delimiter 8 and no badges place the tabs at
        // 16 and 124.
        var left = padding
        tabPlaceables.forEachIndexed { index, placeable ->
            with(scope) { placeable.placeRelative(left, 0) }
            // The badge is offset by DefaultBadgeOffset from the tab's right edge and top, and the
            // tab position recorded below leaves it out.
            badgePlaceables[index]?.let { with(scope) { it.placeRelative(left + placeable.width + DefaultBadgeOffset.x, DefaultBadgeOffset.y) } }
            tabPositions.add(
                TabSwitchTabPosition(
                    subcomposeScope.run { left.toDp() },
                    subcomposeScope.run { placeable.width.toDp() }
                )
            )
            // No delimiter follows the last tab, which matches the count of delimiters in the
            // measured width.
            if (index + 1 < tabPlaceables.size) {
                left += placeable.width + delimiter
            }
            if (badgePlaceables.containsKey(index))
                left += badgePlaceables.getValue(index).width + DefaultBadgeOffset.x
        }
        subcomposeScope.subcompose(
            TabSwitchTabRowSlots.Indicator,
            TabSwitchScrollableTabRowIndicatorContent(indicator, tabPositions)
        ).forEach {
            with(scope) {
                // Fixed constraints give the indicator the full row size computed during
                // measurement.
                it.measure(Constraints.fixed(layoutWidth.element, layoutHeight.element))
                    .placeRelative(0, 0)
            }
        }
        scrollableTabData.onLaidOut(
            subcomposeScope,
            padding,
            tabPositions,
            selectedTabIndex
        )
    }
}
