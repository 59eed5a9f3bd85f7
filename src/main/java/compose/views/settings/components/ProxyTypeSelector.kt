/*
 * Places the proxy type radio group inside a form field. It passes the current type, the
 * descriptions, the translator and the settings manager to a ProxyTypeRadioContent, which is built
 * on every composition. The field uses the default field paddings with the start inset widened by
 * 2.5 units.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import compose.components.form.Field
import compose.components.form.defaultFieldPaddings

import jewel.unit

import org.xnap.commons.i18n.I18n

internal class ProxyTypeSelector(
    private val proxyType: ProxyType,
    private val proxyTypeDescriptions: Map<ProxyType, String>,
    private val i18n: I18n,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) = Field(
        content = { ProxyTypeRadioContent(proxyType, proxyTypeDescriptions, i18n, settingsManager)(this) },
        paddings = with(defaultFieldPaddings) {
            // Top and bottom are copied unchanged. Start and end of the defaults are read as if
            // the layout were left-to-right, and then 2.5 units are added to start.
            PaddingValues(
                calculateStartPadding(LayoutDirection.Ltr) + 2.5.unit,
                calculateTopPadding(),
                calculateEndPadding(LayoutDirection.Ltr),
                calculateBottomPadding()
            )
        }
    )
}
