package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class ToolsSectionEnsureVisible(private val thisCollapsibleSection: CollapsibleColumnScope) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        thisCollapsibleSection.ensureVisible(visible)
    }
}
