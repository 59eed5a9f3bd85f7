package jewel

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButtonColors
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp

import compose.jewel.cursor

import unnamed.SECONDARY_TEXT_COLOR

/**
 * Creates a [RadioItem].
 *
 * @param T The type of the value of the radio button.
 * @param text The text of the radio button.
 * @param value The value associated with the radio button.
 * @param description The description (Optional).
 * @param descriptionColor The description color (Optional).
 * @param enabled Whether the item is enabled.
 */
fun <T> RadioItem(
    text: String,
    value: T,
    description: String? = null,
    descriptionColor: Color? = null,
    enabled: Boolean = true,
): RadioItem<T> {
    return RadioItem(
        value = value,
        description = description,
        descriptionColor = descriptionColor,
        enabled = enabled,
        content = {
            PositionedLabels.right(
                text = text,
                enabled = enabled,
            )
        },
    )
}

/**
 * The RadioButton group.
 *
 * @param T The type of the value associated with each RadioButton.
 * @param items The list of RadioButtons.
 * @param selectedValue The currently selected value.
 * @param modifier the modifier to apply to this layout.
 * @param onCheckedChange Called when the user selects this radio button.
 */
@Composable
fun <T : Any> RadioButtonGroup(
    items: List<RadioItem<T>>,
    selectedValue: T?,
    modifier: Modifier = Modifier,
    onCheckedChange: (T) -> Unit,
) {
    Column(
        modifier = modifier.selectableGroup(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        items.map { item ->
            val value = item.value
            val description = item.description
            val descriptionColor = item.descriptionColor ?: SECONDARY_TEXT_COLOR.current
            val selected = (item.value == selectedValue)

            RadioButton(
                modifier = Modifier.padding(vertical = 0.25.unit),
                value = value,
                description = description,
                descriptionColor = descriptionColor,
                selected = selected,
                enabled = item.enabled,
                onClick = { onCheckedChange(it) },
                content = item.content,
            )
        }
    }
}

/**
 * The content for the single item inside a radio button group
 *
 * @param T the type of [value] associated with this radio button.
 * @param value the value associated with this radio button.
 * @param description the description of this radio button.
 * @param descriptionColor the color of the description text.
 * @param selected whether this radio button is selected.
 * @param enabled the enabled state of this radio button.
 * @param onClick called when this radio button is clicked.
 * @param modifier the modifier to apply to this layout.
 * @param content the content of this radio button.
 */
@Composable
private fun <T> RadioButton(
    value: T,
    descriptionColor: Color,
    modifier: Modifier = Modifier,
    description: String? = null,
    selected: Boolean = false,
    enabled: Boolean = true,
    onClick: (T) -> Unit,
    content: @Composable () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Column(modifier = Modifier.padding(bottom = 1.unit)) {
        Row(
            modifier = modifier
                .selectable(
                    selected = selected,
                    interactionSource = interactionSource,
                    indication = NoIndication,
                    enabled = enabled,
                    role = Role.RadioButton,
                    onClick = { onClick(value) },
                )
                .cursor(PointerIcon.Hand, enabled),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RadioButton(
                selected = selected,
                onClick = { onClick(value) },
                modifier = Modifier
                    .clearAndSetSemantics { },
                enabled = enabled,
            )

            content()
        }

        if (description != null) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Spacer(Modifier.width(3.unit))

                Text(
                    text = description,
                    color = if (enabled) {
                        descriptionColor
                    } else {
                        LocalContentColor.current.copy(alpha = ContentAlpha.disabled)
                    },
                    style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}

/**
 * A simple RadioButton supposed to be used in a Radio Group, with some custom design.
 *
 * @param selected whether this radio button is selected.
 * @param onClick called when this radio button is clicked.
 * @param modifier the modifier to apply to this layout.
 * @param enabled the enabled state of this radio button.
 * @param interactionSource the MutableInteractionSource representing the stream of Interactions
 * for this RadioButton.
 * @param colors [RadioButtonColors] that will be used to resolve the color used for this [RadioButton]
 * in different states. See [RadioButtonDefaults.colors].
 */
@Composable
fun RadioButton(
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: RadioButtonColors = RadioButtonDefaults.colors(
        unselectedColor = if (MaterialTheme.colors.isLight) {
            Color(0xFFB8D1E5)
        } else {
            Color(0xFF5B5D5E)
        },
    ),
) {
    val dotRadius by animateDpAsState(
        targetValue = if (selected) RadioButtonDotSize / 2 else 0.dp,
        animationSpec = tween(durationMillis = RadioAnimationDuration),
    )
    val radioColor by colors.radioColor(enabled, selected)

    val radioModifier = modifier
        .selectable(
            selected = selected,
            interactionSource = interactionSource,
            indication = NoIndication,
            enabled = enabled,
            role = Role.RadioButton,
            onClick = onClick,
        )
        .wrapContentSize(Alignment.Center)
        .requiredSize(RadioButtonSize)

    Canvas(modifier = radioModifier) {
        // Draw the radio button outline
        val strokeWidth = RadioStrokeWidth.toPx()
        drawCircle(
            color = radioColor,
            radius = (RadioButtonSize / 2).toPx() - strokeWidth / 2,
            style = Stroke(strokeWidth),
        )

        // Draw the radio button inner dot
        if (dotRadius > 0.dp) {
            drawCircle(
                color = radioColor,
                radius = dotRadius.toPx() - strokeWidth / 2,
                style = Fill,
            )
        }
    }
}

/**
 * The duration of the animation (in milliseconds).
 */
private const val RadioAnimationDuration = 100

/**
 * The size of the radio button.
 */
private val RadioButtonSize = 16.dp

/**
 * The dot size of the radio button.
 */
private val RadioButtonDotSize = 8.dp

/**
 * The stroke width of the radio button.
 */
private val RadioStrokeWidth = 1.dp
