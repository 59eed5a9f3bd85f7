/*
 * Provides an indication that adds no visual feedback: each node it creates draws only the
 * component's own content, whatever the interaction source reports.
 */
package jewel

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode

object NoIndication: IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode = NoIndicationInstance()

    /**
     * Equality is by identity and the hash is constant, so every use counts as the same indication
     * and Compose has no reason to recreate its nodes.
     */
    override fun equals(other: Any?): Boolean = other === this

    override fun hashCode(): Int = -1
}

private class NoIndicationInstance: Modifier.Node(), DrawModifierNode {
    /**
     * Drawing the content and nothing else is what suppresses press, hover and focus effects.
     */
    override fun ContentDrawScope.draw() = drawContent()
}
