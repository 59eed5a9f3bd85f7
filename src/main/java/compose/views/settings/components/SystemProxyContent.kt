/*
 * Wraps the system proxy link content in a form Field that keeps the default field's side paddings
 * but uses its own top and bottom spacing.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection
import com.jetbrains.toolbox.OSIntegrationManager
import compose.components.form.Field
import compose.components.form.defaultFieldPaddings
import jewel.unit
import org.xnap.commons.i18n.I18n

class SystemProxyContent(private val i18n: I18n, private val osIntegration: OSIntegrationManager) {
    /**
     * The link content is invoked with the field's content scope as its receiver, so it lays out
     * inside the field.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        // Both sides are resolved with LayoutDirection.Ltr to read plain start and end values from
        // the defaults. The top of 2 units and bottom of 1 unit replace the default vertical
        // paddings.
        Field(
            paddings = PaddingValues(
                start = defaultFieldPaddings.calculateStartPadding(
                    LayoutDirection.Ltr
                ), top = 2.unit, end = defaultFieldPaddings.calculateEndPadding(
                    LayoutDirection.Ltr
                ), bottom = 1.unit
            ),
            content = {
                ProxySystemLinkContent(
                    i18n,
                    osIntegration
                )(this)
            }
        )
    }
}
