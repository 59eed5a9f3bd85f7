/*
 * Renders an HTML fragment as Compose UI. Jsoup parses the string, and Container uses groupNodes
 * to split the body's children into single block elements and runs of inline nodes. Block elements
 * go to BlockElement, which recurses into Container for lists and other containers. Inline runs go
 * to Content, which flattens them with appendNode into one AnnotatedString. Content marks links
 * with URL_TAG annotations and keeps the latest text layout in state, so its tap handler can
 * resolve which link was hit.
 */
package compose.jewel

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em

import com.jetbrains.toolbox.demo.LocalExternalResourceLoader
import com.jetbrains.toolbox.demo.LocalOsIntegration

import jewel.icons.icon.ExternalLink
import jewel.unit

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/** Annotation tag of the link targets in the text built by [Content]. */
internal const val URL_TAG = "URL"

/**
 * Key that ties the placeholder appended after external links to the icon entry in Content's
 * inlineContent map; both must use this same value.
 */
private const val EXTERNAL_ICON_ID = "externalIcon"

/**
 * Tags that groupNodes treats as standalone blocks; any other element, such as a, b or br, stays
 * in the surrounding inline run. Block tags without their own case in BlockElement fall to its
 * plain column branch.
 */
private val blockTags = setOf(
    "p", "div", "h1", "h2", "h3", "h4", "h5", "h6", "ul", "ol", "li", "img", "blockquote", "pre", "table", "hr",
)

/**
 * Shows a small subset of HTML: headers, paragraphs, lists, images and inline text with links, bold, italic and code.
 */
@Composable
fun SimpleHtmlView(html: String, modifier: Modifier = Modifier) {
    val resourceLoader = LocalExternalResourceLoader.current
    // Starts a loader session when the loader first enters composition or changes; the returned
    // disposable receives the same loader.
    DisposableEffect(resourceLoader) {
        resourceLoader.startSession()
        ResourceLoaderDisposable(resourceLoader)
    }
    // Parsed again only when html changes; only the body's child nodes are rendered.
    val body = remember(html) { Jsoup.parse(html).body() }
    Column(modifier) {
        Container(this, body.childNodes())
    }
}

/**
 * Shows [nodes] one below the other: block elements as such, runs of inline nodes as one text.
 */
@Composable
fun Container(scope: ColumnScope, nodes: List<Node>) {
    val style = MaterialTheme.typography.body1
    groupNodes(nodes).forEach { group ->
        if (group.isBlock) {
            // groupNodes only ever puts one Element into a block group, so this cast holds.
            BlockElement(group.nodes.first() as Element, style)
        } else {
            Content(group.nodes, style, Modifier)
        }
    }
}

/**
 * Picks the view for one block element by its tag, recursing into Container for ul, ol and
 * unmatched tags such as div or table.
 */
@Composable
private fun BlockElement(element: Element, style: TextStyle) {
    val typography = MaterialTheme.typography
    when (val tag = element.tagName()) {
        "h1", "h2", "h3", "h4", "h5", "h6" -> {
            // The tag's digit becomes the level, e.g. h2 gives 2 and typography.h4; levels 4 to 6
            // all use h6.
            val level = tag.substring(1).toInt()
            val headerStyle = when (level) {
                1 -> typography.h3
                2 -> typography.h4
                3 -> typography.h5
                else -> typography.h6
            }
            Elements.Header(level, element.childNodes(), headerStyle)
        }
        "p" -> Elements.Paragraph(element.childNodes(), style)
        "li" -> Elements.Li(element.childNodes(), style)
        "img" -> Elements.Img(element)
        "ul", "ol" -> Column(Modifier.padding(start = 1.unit)) {
            Container(this, element.childNodes())
        }
        else -> Column {
            Container(this, element.childNodes())
        }
    }
}

/**
 * Keeps node order while merging consecutive non-block nodes into one inline group. Blank text is
 * dropped while no run is open, so whitespace between blocks yields nothing. Example: [p, " ", b,
 * "x", ul] gives [block p, inline [b, "x"], block ul].
 */
private fun groupNodes(nodes: List<Node>): List<NodeGroup> {
    val groups = mutableListOf<NodeGroup>()
    var inline = mutableListOf<Node>()
    for (node in nodes) {
        if (node is Element && node.tagName() in blockTags) {
            if (inline.isNotEmpty()) {
                groups += NodeGroup(false, inline)
                inline = mutableListOf()
            }
            groups += NodeGroup(true, listOf(node))
        } else if (node !is TextNode || !node.isBlank || inline.isNotEmpty()) {
            inline += node
        }
    }
    // A run can only start with a non-blank node, so any non-empty trailing run is emitted here.
    if (inline.any { it !is TextNode || !it.isBlank }) {
        groups += NodeGroup(false, inline)
    }
    return groups
}

/**
 * Shows inline [nodes] as one text in [style]; a click on a link opens its target.
 */
@Composable
fun Content(nodes: List<Node>, style: TextStyle, modifier: Modifier) {
    val osIntegration = LocalOsIntegration.current
    val linkColor = MaterialTheme.colors.secondary
    // Rebuilt only when the nodes or link colour change; appendNode nests styles through the node
    // tree.
    val text = remember(nodes, linkColor) {
        buildAnnotatedString { nodes.forEach { appendNode(it, linkColor) } }
    }
    // Filled by onTextLayout so taps can be mapped to character offsets; it stays null until the
    // first layout.
    val layoutResult: MutableState<TextLayoutResult?> = remember { mutableStateOf(null) }
    // The hand cursor and tap detection are added only when at least one URL annotation exists.
    val hasLinks = text.getStringAnnotations(URL_TAG, 0, text.length).isNotEmpty()
    // Each externalIcon slot reserves a 1em square, centred vertically on the line.
    Text(
        text,
        modifier = if (hasLinks) {
            modifier
                .cursor(PointerIcon.Hand)
                .pointerInput(text) { detectTapGestures(onTap = LinkClickHandler(layoutResult, text, osIntegration)) }
        } else {
            modifier
        },
        style = style,
        inlineContent = mapOf(
            EXTERNAL_ICON_ID to InlineTextContent(
                Placeholder(1.em, 1.em, PlaceholderVerticalAlign.TextCenter),
                children = { externalIconInlineContent() },
            )
        ),
        onTextLayout = { layoutResult.value = it },
    )
}

/**
 * Icon shown after a link that leads out of the application.
 */
@Composable
fun ExternalIconContent() {
    // Uses the same secondary colour that Content gives link text.
    Icon(jewel.icons.Icon.ExternalLink, null, Modifier.size(1.5.unit), tint = MaterialTheme.colors.secondary)
}

/**
 * Appends a node and, recursively, its children, so nested tags combine their span styles. Unknown
 * elements contribute only their children; other node kinds add nothing.
 */
private fun AnnotatedString.Builder.appendNode(node: Node, linkColor: androidx.compose.ui.graphics.Color) {
    when (node) {
        is TextNode -> append(node.text())
        is Element -> when (node.tagName()) {
            "br" -> append("\n")
            "a" -> {
                val href = node.attr("href")
                // The annotation covers only the link's children and is closed by pop before the
                // space and icon, which therefore lie outside its range.
                pushStringAnnotation(URL_TAG, href)
                withStyle(SpanStyle(color = linkColor)) {
                    node.childNodes().forEach { appendNode(it, linkColor) }
                }
                pop()
                // The prefix test also matches https; other targets get no icon.
                if (href.startsWith("http")) {
                    append(" ")
                    appendInlineContent(EXTERNAL_ICON_ID)
                }
            }
            "b", "strong" -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                node.childNodes().forEach { appendNode(it, linkColor) }
            }
            "i", "em" -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                node.childNodes().forEach { appendNode(it, linkColor) }
            }
            "u" -> withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                node.childNodes().forEach { appendNode(it, linkColor) }
            }
            "code" -> withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) {
                node.childNodes().forEach { appendNode(it, linkColor) }
            }
            else -> node.childNodes().forEach { appendNode(it, linkColor) }
        }
        else -> Unit
    }
}
