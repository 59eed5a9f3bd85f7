/*
 * Adapts a Boolean callback so that each call passes the flag straight to scope.ensureVisible.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

internal class ProxyCollapsibleLinkVisibility(
    private val scope: CollapsibleColumnScope
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) = scope.ensureVisible(visible)
}
