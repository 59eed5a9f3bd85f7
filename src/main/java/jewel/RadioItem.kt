package jewel

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * One item of a [RadioButtonGroup].
 *
 * @param T The type of the value of the radio button.
 * @param value The value associated with the radio button.
 * @param description The description shown below the item (Optional).
 * @param descriptionColor The description color (Optional).
 * @param enabled Whether the item is enabled.
 * @param content The content shown beside the radio button.
 */
class RadioItem<T>(
    val value: T,
    val description: String? = null,
    val descriptionColor: Color? = null,
    val enabled: Boolean = true,
    val content: @Composable () -> Unit,
)
