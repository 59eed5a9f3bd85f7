/*
 * Renders a small subset of Markdown: headings, list items, paragraphs and bold text.
 * parseMarkdown turns the source into typed blocks, and inlineMarkdown styles the bold runs inside
 * each block's text. Markdown draws the blocks as a column of texts, one unit apart. Any other
 * Markdown syntax shows as plain text.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

import jewel.unit

/**
 * The three block kinds are sealed, so the when in Markdown covers every case without an else
 * branch.
 */
private sealed class MarkdownBlock {
    class Heading(val level: Int, val text: String) : MarkdownBlock()
    class Item(val text: String) : MarkdownBlock()
    class Paragraph(val text: String) : MarkdownBlock()
}

// Headings ("#"), list items ("-", "*") and paragraphs (lines up to a blank line)
private fun parseMarkdown(source: String): List<MarkdownBlock> {
    val blocks = mutableListOf<MarkdownBlock>()
    val paragraph = mutableListOf<String>()
    fun endParagraph() {
        if (paragraph.isNotEmpty()) blocks.add(MarkdownBlock.Paragraph(paragraph.joinToString(" ")))
        paragraph.clear()
    }
    for (raw in source.lines()) {
        val line = raw.trim()
        when {
            line.isEmpty() -> endParagraph()
            line.startsWith("#") -> {
                endParagraph()
                // The level is the count of leading '#': "### Setup" gives level 3 with text
                // "Setup", and "#note" is also a heading, with text "note".
                val level = line.takeWhile { it == '#' }.length
                blocks.add(MarkdownBlock.Heading(level, line.drop(level).trim()))
            }
            // A list item needs a space after its marker, so "-x" stays paragraph text.
            line.startsWith("- ") || line.startsWith("* ") -> {
                endParagraph()
                blocks.add(MarkdownBlock.Item(line.drop(2).trim()))
            }
            else -> paragraph.add(line)
        }
    }
    // Closes a paragraph still open at the end of the source, which has no trailing blank line to
    // end it.
    endParagraph()
    return blocks
}

// "**text**" is bold
private fun inlineMarkdown(text: String): AnnotatedString = buildAnnotatedString {
    text.split("**").forEachIndexed { index, part ->
        if (index % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(part) } else append(part)
    }
}

/**
 * Shows the Markdown [text]: headings, list items, paragraphs and bold text.
 */
@Composable
fun Markdown(modifier: Modifier = Modifier, text: () -> String) {
    val source = text()
    // The text lambda runs on every recomposition, but parsing reruns only when the resulting
    // string changes.
    val blocks = remember(source) { parseMarkdown(source) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(1.unit), horizontalAlignment = Alignment.Start) {
        blocks.forEach { block ->
            when (block) {
                is MarkdownBlock.Heading -> Text(
                    inlineMarkdown(block.text),
                    style = if (block.level == 1) MaterialTheme.typography.h2 else MaterialTheme.typography.h4
                )
                is MarkdownBlock.Item -> Row(verticalAlignment = Alignment.Top) {
                    Text("•", style = MaterialTheme.typography.body1)
                    Spacer(Modifier.width(1.unit))
                    Text(inlineMarkdown(block.text), style = MaterialTheme.typography.body1)
                }
                is MarkdownBlock.Paragraph -> Text(inlineMarkdown(block.text), style = MaterialTheme.typography.body1)
            }
        }
    }
}
