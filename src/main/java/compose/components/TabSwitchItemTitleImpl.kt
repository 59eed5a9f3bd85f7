/*
 * Supplies a TabSwitchItem whose tab label is plain text, keeping the other TabSwitchItem settings
 * as constructor properties with defaults and deriving the label composable from title.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * An implementation for using [TabSwitchItem].
 *
 * @property [title][TabSwitchItem.title]
 * @property [modifier][TabSwitchItem.modifier]
 * @property [badge][TabSwitchItem.badge]
 * @property [tooltip][TabSwitchItem.tooltip]
 * @property [scrollable][TabSwitchItem.scrollable]
 * @property [enabled][TabSwitchItem.enabled]
 * @property [contentPadding][TabSwitchItem.contentPadding]
 * @property [content][TabSwitchItem.content]
 */
data class TabSwitchItemTitleImpl(
    val title: String,
    override val modifier: Modifier = Modifier,
    override val badge: String? = null,
    override val tooltip: (@Composable () -> Unit)? = null,
    override val scrollable: Boolean = true,
    override val enabled: Boolean = true,
    override val contentPadding: PaddingValues = defaultTabSwitchContentPadding,
    override val content: @Composable () -> Unit
) : TabSwitchItem {

    /**
     * Each read builds a fresh lambda that draws title in whatever TextStyle the caller passes; it
     * isn't a constructor property, so data-class equality ignores it, and copy(title = ...)
     * changes the label.
     */
    override val tabContent: @Composable (TextStyle) -> Unit
        get() = { style ->
            Text(title, style = style)
        }
}
