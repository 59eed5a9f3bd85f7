/*
 * Builds the tools-section form field. The returned lambda runs in an AnimatedVisibilityScope and
 * draws a Field whose content is the leftovers row, built from the same i18n, disk usage state,
 * statistics manager and navigator.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings
import compose.navigation.Navigator
import jewel.unit
import org.xnap.commons.i18n.I18n

/**
 * Start and end padding come from defaultFieldPaddings resolved for the given layout direction, so
 * they swap sides in right-to-left layouts, while top and bottom stay fixed at 1 and 0.5 units.
 */
internal fun ToolsSectionField(
    layoutDirection: LayoutDirection,
    i18n: I18n,
    diskUsage: State<DiskUsage>,
    statisticsManager: StatisticsManager,
    navigator: Navigator
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Field(
        paddings = PaddingValues(
            start = defaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 1.unit,
            end = defaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = 0.5.unit
        ),
        content = { ToolsSectionLeftoversRowContent(i18n, diskUsage, statisticsManager, navigator)(this) }
    )
}
