/*
 * Wraps a collapsible column scope as a Boolean callback that forwards each flag to ensureVisible.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class ProxyCollapsibleVisibility(
    private val scope: CollapsibleColumnScope
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) = scope.ensureVisible(visible)
}
