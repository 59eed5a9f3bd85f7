package compose.components.layout

import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight

import compose.components.MoreIcon
import compose.components.MoreIconHoverIndication

import jewel.Dropdown
import jewel.DropdownItem

import unnamed.SECONDARY_TEXT_COLOR

// Encoded string constants used by the composables below.
private lateinit var stringTable: Array<String>

@Composable
fun <T> ItemMenu(
    tooltip: String,
    items: List<DropdownItem<T>>,
    onClose: () -> Unit = {},
    onOpen: () -> Unit = {},
    onItemClick: (T) -> Unit,
    anchorContent: (@Composable ((tooltipContent: String) -> Unit))? = null
) {
    Dropdown(
        items,
        onItemClick,
        onClose,
        onOpen,
        hoverIndication = MoreIconHoverIndication(),
    ) {
        // Without a custom anchor, MoreIcon is shown with the same tooltip.
        anchorContent?.let {
            it(tooltip)
        } ?: MoreIcon(tooltip)
    }
}

@Composable
fun ItemTitle(
    title: String,
    description: String? = null,
    displayIcon: Boolean = false,
    iconDescription: String? = null,
    iconContent: Map<String, InlineTextContent> = emptyMap()
) {
    val builder = AnnotatedString.Builder()
    builder.append(title)
    description?.let {
        // The style holds only until pop, so the title keeps the default style and only the
        // space-prefixed description is secondary-colored.
        builder.pushStyle(
            MaterialTheme.typography.body2.toSpanStyle().copy(
                color = SECONDARY_TEXT_COLOR.current,
                fontWeight = FontWeight.Normal
            )
        )
        builder.append(" $it")
        builder.pop()
    }

    if (displayIcon) {
        // Showing the icon needs a non-empty iconDescription, which becomes the inline content's
        // alternate text; the icon renders only if iconContent has an entry under the same id.
        if (iconDescription.isNullOrEmpty()) throw IllegalArgumentException(
            stringTable[18]
        )
        else builder.appendInlineContent(stringTable[20], iconDescription)
    }

    Text(
        text = builder.toAnnotatedString(),
        inlineContent = iconContent
    )
}
