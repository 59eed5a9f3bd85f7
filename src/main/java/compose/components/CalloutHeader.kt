package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import jewel.unit

// Lays out the callout header in a row with a small gap below it.
@Composable
internal fun CalloutHeader(header: @Composable RowScope.() -> Unit) {
    Row(
        modifier = Modifier.Companion.padding(bottom = 0.75.unit),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Companion.Top
    ) {
        header()
    }
}
