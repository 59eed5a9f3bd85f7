/*
 * Handles a mouse click on a tab by reporting its fixed index to onSwitch as a mouse event.
 */
package compose.components

import com.jetbrains.toolbox.analytics.EventGenerator

internal class TabSwitchTabRowMouseSwitch(
    private val onSwitch: (Int, EventGenerator) -> Unit,
    private val index: Int,
): () -> Unit {
    override fun invoke() = onSwitch(index, EventGenerator.mouse)
}
