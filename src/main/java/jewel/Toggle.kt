/*
 * Wraps the Material Switch so that it shows a hand cursor and paints both its thumb and its track
 * in the theme's primary color when checked. The checked state lives with the caller and is passed
 * in through checked and onCheckedChange.
 */
package jewel

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon

import compose.jewel.cursor

/**
 * On/off switch.
 */
@Composable
fun Toggle(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The same enabled flag goes to both the cursor modifier and the Switch, so the pointer and
    // the interactivity change together.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier.cursor(PointerIcon.Hand, enabled),
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = MaterialTheme.colors.primary,
            checkedTrackColor = MaterialTheme.colors.primary,
        ),
    )
}
