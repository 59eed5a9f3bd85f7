/*
 * Provides form controls for a tool's configuration section: HTML text with clickable links, a row
 * of tags, and a dropdown input with optional typing and validation. HtmlText turns parsed HTML
 * into an annotated string whose link spans carry their target as an annotation. A click looks
 * that annotation up at the clicked offset. DropdownInput keeps the typed text locally, resets it
 * when the selected option changes, and leaves the open state to its caller.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import com.jetbrains.toolbox.demo.LocalOsIntegration
import compose.components.decorations.SecondaryText
import jewel.Dropdown
import jewel.DropdownItem
import jewel.IconButton
import jewel.Input
import jewel.icons.Icon
import jewel.icons.icon.Expand
import jewel.unit
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import unnamed.BORDER_COLOR
import unnamed.WARNING_TEXT_COLOR

/**
 * This tag marks link spans; appendNodes and the click lookup must use the same tag.
 */
private const val LINK_TAG = "URL"

/**
 * Shows the text of [html] with its links; a click on a link reports it to [onLinkClicked] and opens it.
 */
@Composable
internal fun HtmlText(html: String, style: TextStyle, onLinkClicked: (String) -> Unit) {
    val osIntegration = LocalOsIntegration.current
    val linkColor = MaterialTheme.colors.primary
    // Parsing runs again only when the html or the link colour changes.
    val text = remember(html, linkColor) {
        buildAnnotatedString { appendNodes(Jsoup.parse(html).body().childNodes(), SpanStyle(color = linkColor)) }
    }
    // The whole text is drawn in the onSurface colour, and link spans override it with their own
    // style.
    ClickableText(text, style = style.copy(color = MaterialTheme.colors.onSurface)) { offset ->
        text.getStringAnnotations(LINK_TAG, offset, offset).firstOrNull()?.let {
            // The link target is reported first, then opened through the OS integration.
            onLinkClicked(it.item)
            osIntegration.openUrl(it.item)
        }
    }
}

/**
 * Text nodes are appended as they are, and a elements become underlined spans annotated with their
 * href. A br becomes a newline, and any other node adds only its children, so tags like p or b add
 * no styling. For example, "<p>See <a href='x'>docs</a></p>" gives "See docs", with "docs" linked
 * to x.
 */
private fun AnnotatedString.Builder.appendNodes(nodes: List<Node>, linkStyle: SpanStyle) {
    for (node in nodes) {
        when {
            node is TextNode -> append(node.text())
            node is Element && node.tagName() == "a" -> {
                pushStringAnnotation(LINK_TAG, node.attr("href"))
                withStyle(linkStyle.copy(textDecoration = TextDecoration.Underline)) { append(node.text()) }
                pop()
            }
            node is Element && node.tagName() == "br" -> append("\n")
            else -> appendNodes(node.childNodes(), linkStyle)
        }
    }
}

/**
 * Shows [items] as a row of tags, smaller ones when [small].
 */
@Composable
internal fun TagList(items: List<String>, small: Boolean = false) {
    // Small tags use half the padding, and horizontal padding is twice the vertical, so normal
    // tags get 1 unit by 0.5 units.
    val padding = if (small) 0.25.unit else 0.5.unit
    Row(horizontalArrangement = Arrangement.spacedBy(0.5.unit), verticalAlignment = Alignment.CenterVertically) {
        items.forEach { item ->
            Box(
                modifier = Modifier
                    .background(BORDER_COLOR.current, RoundedCornerShape(0.5.unit))
                    .padding(horizontal = padding * 2, vertical = padding)
            ) {
                if (small) SecondaryText(item) else Text(item)
            }
        }
    }
}

/**
 * An input offering [options] in a dropdown; when [editable] the value can also be typed, and a typed
 * value is passed to [onSelected] only while [validation] accepts it (else its message is shown).
 */
@Composable
internal fun DropdownInput(
    options: List<String>,
    selectedOption: String,
    onSelected: (String) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    editable: Boolean = false,
    validation: String.() -> Pair<Boolean, String> = { true to "" },
) {
    // Keyed by selectedOption, so a new selection from outside replaces any typed text.
    var text by remember(selectedOption) { mutableStateOf(selectedOption) }
    // Validation runs on every recomposition; an invalid value marks the input as an error and
    // shows its message below.
    val (isValid, message) = text.validation()
    val expandedState = remember { mutableStateOf(expanded) }
    // a dropdown without options doesn't open: its empty popup would only take the next click
    expandedState.value = expanded && options.isNotEmpty()
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Every keystroke is kept in text, but onSelected only receives values that pass
            // validation.
            Input(
                value = text,
                onValueChange = {
                    text = it
                    if (it.validation().first) onSelected(it)
                },
                modifier = Modifier.width(12.unit),
                readOnly = !editable,
                isError = !isValid,
            )
            // Picking an item sets both the text and the selection, then asks the caller to close
            // the dropdown.
            Dropdown(
                items = options.map { DropdownItem(it, it) },
                onItemClick = {
                    text = it
                    onSelected(it)
                    onExpandedChange(false)
                },
                onClose = { onExpandedChange(false) },
                onOpen = { onExpandedChange(true) },
                expandedState = expandedState,
            ) {
                // Toggles from the shown state, which is closed whenever there are no options, so
                // a click then asks the caller to open it.
                IconButton(Icon.Expand, 1.5.unit, 3.unit, selectedOption, { onExpandedChange(!expandedState.value) })
            }
        }
        if (!isValid) {
            Text(message, color = WARNING_TEXT_COLOR.current, style = MaterialTheme.typography.body2)
        }
    }
}
