/*
 * Places two top-aligned toggles spaced by 2.unit; the first writes a shared remembered boolean,
 * and the disabled second only mirrors that value.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import jewel.Toggle
import jewel.unit

val kitchenSinkRowContent: @Composable RowScope.() -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(2.unit),
        verticalAlignment = Alignment.Top,
    ) {
        val toggleState = remember { mutableStateOf(false) }
        // Keying remember on toggleState keeps one callback instance across recompositions.
        Toggle(toggleState.value, remember(toggleState) { { checked: Boolean -> toggleState.value = checked } })
        Toggle(toggleState.value, {}, enabled = false)
    }
}
