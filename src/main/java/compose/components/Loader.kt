/*
 * A progress spinner and the content it stands for, laid out side by side. The text overload
 * delegates to the content overload.
 */
package compose.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import jewel.unit

/** A small spinning indicator followed by [content] (usually what is being waited for). */
@Composable
fun Loader(modifier: Modifier = Modifier, content: @Composable () -> Unit = {}) {
    // Vertical centring lines the spinner up with content of any height.
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(
            modifier = Modifier.size(2.unit),
            color = MaterialTheme.colors.secondary,
            strokeWidth = 0.25.unit,
        )
        Spacer(Modifier.width(1.unit))
        content()
    }
}

/** A [Loader] with a line of [text]. */
@Composable
fun Loader(text: String, modifier: Modifier = Modifier, style: TextStyle = LocalTextStyle.current) {
    // The text style defaults to the ambient LocalTextStyle.
    Loader(modifier) {
        Text(text, style = style)
    }
}
