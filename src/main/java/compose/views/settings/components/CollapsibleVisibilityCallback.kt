/*
 * Adapts a collapsible column scope into a Boolean callback, forwarding each visibility flag to
 * its ensureVisible method.
 */
package compose.views.settings.components

import compose.components.layout.CollapsibleColumnScope

class CollapsibleVisibilityCallback(private val collapsibleSection: CollapsibleColumnScope) :
    Function1<Boolean, Unit> {
    override fun `invoke`(visible: Boolean) {
        collapsibleSection.ensureVisible(visible)
    }
}
