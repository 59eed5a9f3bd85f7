/*
 * Renders a small HTML fragment as one Text. Jsoup parses the fragment, and appendHtml walks the
 * body's nodes recursively into an AnnotatedString builder. A few tags become styles, links or
 * line breaks, and any other element contributes only its children's text. The result is
 * remembered per html, link colour and callback, and one trailing newline is cut.
 */
package compose.components

import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/** A short piece of [html] as text: bold, italic, line breaks, paragraphs and links, which call [onLinkClicked]. */
@Composable
fun HtmlText(
    html: String,
    modifier: Modifier = Modifier,
    style: TextStyle = LocalTextStyle.current,
    onLinkClicked: (String) -> Unit = {},
) {
    val linkColor = MaterialTheme.colors.secondary
    // onLinkClicked is a remember key, so passing a new lambda instance on each recomposition
    // rebuilds the text every time.
    val text = remember(html, linkColor, onLinkClicked) {
        // Block elements end with a newline, so only the last one is cut. For example,
        // "<p>a</p><p>b</p>" builds "a\nb\n" and shows "a\nb".
        buildAnnotatedString {
            // parseBodyFragment wraps the fragment in a whole document, and only the body's
            // children are walked.
            Jsoup.parseBodyFragment(html).body().childNodes().forEach { appendHtml(it, linkColor, onLinkClicked) }
        }.let { if (it.text.endsWith('\n')) it.subSequence(0, it.length - 1) else it }
    }
    Text(text, modifier, style = style)
}

/**
 * Node kinds other than text and elements, such as comments, match no branch and add nothing.
 */
private fun AnnotatedString.Builder.appendHtml(node: Node, linkColor: Color, onLinkClicked: (String) -> Unit) {
    when (node) {
        is TextNode -> append(node.text())
        is Element -> {
            // Children are a lambda so each branch can run them inside its own style or link
            // scope.
            val children = { node.childNodes().forEach { appendHtml(it, linkColor, onLinkClicked) } }
            // normalName is the lower-cased tag name, so upper-case tags match too.
            when (node.normalName()) {
                "br" -> append('\n')
                "b", "strong" -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { children() }
                "i", "em" -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { children() }
                "a" -> {
                    val url = node.attr("href")
                    // The href serves as the link's tag and is also passed to onLinkClicked.
                    // Nothing here opens it.
                    val link = LinkAnnotation.Clickable(url, TextLinkStyles(SpanStyle(color = linkColor))) { onLinkClicked(url) }
                    withLink(link) { children() }
                }
                "p", "div", "li" -> {
                    // A list item gets a bullet, but nested lists get no indent. Paragraphs, divs
                    // and list items each end with a newline.
                    if (node.normalName() == "li") append("\u2022 ")
                    children()
                    append('\n')
                }
                else -> children()
            }
        }
    }
}
