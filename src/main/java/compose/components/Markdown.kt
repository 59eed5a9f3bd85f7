package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import jewel.unit

/**
 * The Markdown text that [text] gives: headings (`#`), list items (`-`, `*`), paragraphs split by blank lines,
 * and `**bold**` / `*italic*` spans.
 */
@Composable
fun Markdown(modifier: Modifier = Modifier, text: () -> String) {
    val source = text()
    val blocks = remember(source) { source.replace("\r\n", "\n").split(Regex("\n\\s*\n")).map { it.trim() }.filter { it.isNotEmpty() } }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(1.unit)) {
        for (block in blocks) {
            val lines = block.lines()
            when {
                block.startsWith("#") -> {
                    val level = block.takeWhile { it == '#' }.length
                    val style = if (level <= 1) MaterialTheme.typography.h5 else MaterialTheme.typography.h6
                    Text(inlineMarkdown(block.drop(level).trim()), style = style)
                }
                lines.all { it.trimStart().startsWith("- ") || it.trimStart().startsWith("* ") } -> Column {
                    for (line in lines) {
                        Row(Modifier.padding(start = 1.unit)) {
                            Text("\u2022 ")
                            Text(inlineMarkdown(line.trimStart().drop(2)))
                        }
                    }
                }
                else -> Text(inlineMarkdown(lines.joinToString(" ") { it.trim() }))
            }
        }
    }
}

private fun inlineMarkdown(text: String): AnnotatedString = buildAnnotatedString {
    var rest = text
    val span = Regex("\\*\\*(.+?)\\*\\*|\\*(.+?)\\*")
    while (true) {
        val match = span.find(rest) ?: break
        append(rest.substring(0, match.range.first))
        val bold = match.groupValues[1]
        if (bold.isNotEmpty()) {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(bold) }
        } else {
            withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(match.groupValues[2]) }
        }
        rest = rest.substring(match.range.last + 1)
    }
    append(rest)
}
