/*
 * Draws a Material checkbox beside a right-positioned label, with the whole row handling toggling
 * and taking the hand cursor while enabled.
 */
package jewel

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role

import compose.jewel.cursor

/**
 * Checkbox with its [text] on the right; a click on either toggles [checked].
 */
@Composable
fun Checkbox(
    text: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // The row itself is toggleable, so a click anywhere on box or label calls onCheckedChange with
    // the inverted value. NoIndication suppresses any visual press feedback, and Role.Checkbox
    // gives the row checkbox semantics.
    Row(
        modifier = modifier
            .toggleable(
                value = checked,
                interactionSource = remember { MutableInteractionSource() },
                indication = NoIndication,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onCheckedChange,
            )
            .cursor(PointerIcon.Hand, enabled),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onCheckedChange is null, so the inner box is display-only and does not handle clicks
        // itself; the row takes them.
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            enabled = enabled,
            colors = CheckboxDefaults.colors(
                checkedColor = MaterialTheme.colors.primary,
                uncheckedColor = if (MaterialTheme.colors.isLight) {
                    Color(0xFFB8D1E5)
                } else {
                    Color(0xFF5B5D5E)
                },
            ),
        )
        // The label gets enabled too, so it matches the box's disabled state.
        PositionedLabels.right(text = text, enabled = enabled)
    }
}
