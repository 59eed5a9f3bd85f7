/*
 * Draws the more-icon anchor of an installed tool's menu with the given text. For an installed
 * entry, it also adds the first-install callout unless onboarding is suppressed.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class InstalledToolMenuAnchor(
    private val entry: ApplicationManagerModelLocalEntryModel,
    private val suppressOnboarding: Boolean,
) {
    @Composable
    operator fun invoke(text: String) {
        MoreIcon(text)
        if (entry.isInstalled && !suppressOnboarding) {
            FirstIDEInstalledCallout()
        }
    }
}
