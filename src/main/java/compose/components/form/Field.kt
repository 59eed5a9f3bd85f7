/*
 * Building blocks for a settings form row. Field stacks an optional label, a row of controls and
 * an optional description in one full-width column. LabelEntry and DescriptionEntry are rows meant
 * for the label and description slots. DescriptionEntry supplies the secondary text style and
 * color through composition locals, so a plain Text inside it picks them up.
 */
@file:JvmName("FieldKt")

package compose.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material.Text
import jewel.unit
import unnamed.APP_HORIZONTAL_PADDING
import unnamed.SECONDARY_TEXT_COLOR

/**
 * Default field insets: the app's horizontal padding, and one unit vertically.
 */
val defaultFieldPaddings: PaddingValues = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = 1.unit)

/**
 * Default description spacing: half a unit above, nothing elsewhere.
 */
val DefaultEntryPaddings: PaddingValues = PaddingValues(top = 0.5.unit)

/**
 * A settings field: the optional [label] above, the [content] (the controls) and the optional
 * [description] under them, all inside [paddings].
 */
@Composable
fun Field(
    modifier: Modifier = Modifier,
    paddings: PaddingValues = defaultFieldPaddings,
    label: (@Composable ColumnScope.() -> Unit)? = null,
    description: (@Composable ColumnScope.() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(paddings),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The label and description slots run in the Column's scope, so they stack above and below
        // the controls row. A null slot adds nothing.
        label?.invoke(this)
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically, content = content)
        description?.invoke(this)
    }
}

/** The label line of a [Field]. */
@Composable
fun LabelEntry(
    contentPadding: PaddingValues = PaddingValues(bottom = 0.5.unit),
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = Modifier.padding(contentPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** A description line of a [Field], in the secondary text style. */
@Composable
fun DescriptionEntry(
    contentPadding: PaddingValues = DefaultEntryPaddings,
    content: @Composable RowScope.() -> Unit,
) {
    // The style is provided around the Row, so anything set inside content overrides it.
    CompositionLocalProvider(
        LocalTextStyle provides MaterialTheme.typography.body2,
        LocalContentColor provides SECONDARY_TEXT_COLOR.current,
    ) {
        Row(
            modifier = Modifier.padding(contentPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}

/** A description line of a [Field] showing [text]. */
@Composable
fun DescriptionEntry(text: String) {
    // Convenience overload that wraps text in a Text, using the default description padding and
    // style.
    DescriptionEntry { Text(text) }
}
