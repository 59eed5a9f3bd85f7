/*
 * Wraps ContextMenuArea so the item list is built afresh each time the menu opens, and onOpen runs
 * just before that list is handed over.
 */
package compose.components

import androidx.compose.foundation.ContextMenuArea
import androidx.compose.foundation.ContextMenuItem
import androidx.compose.runtime.Composable

/** A menu of [items] that opens on a right click on its content; [onOpen] is called when it opens. */
class ContextMenu(private val onOpen: () -> Unit, private vararg val items: ContextMenuItem) {
    @Composable
    operator fun invoke(content: @Composable () -> Unit) {
        ContextMenuArea(items = { onOpen(); items.toList() }, content = content)
    }
}
