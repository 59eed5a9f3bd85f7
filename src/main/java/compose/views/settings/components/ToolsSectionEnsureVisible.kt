/*
 * Forwards each visibility change to the collapsible section's ensureVisible, so the section can
 * react when an element finishes appearing or disappearing.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class ToolsSectionEnsureVisible(private val collapsibleSection: CollapsibleColumnScope) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        collapsibleSection.ensureVisible(visible)
    }
}
