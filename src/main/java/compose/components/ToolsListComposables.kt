/*
 * Defines composable lambdas for a tools list: a drag handle, and a wrapper around NewIndicator.
 * The drag handle is a hand-cursor drag icon wrapped in the Foundation TooltipArea, whose tooltip
 * shows translated text together with the DragUp and Hotkey(40) values. The tooltip text and the
 * icon description come from two private holders, each of which builds one string once, on first
 * access, by XOR-ing each char with a key mixed with a position-based mask. dragHandle only
 * combines the other two lambdas, so its look follows from them.
 */
package compose.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.i18n.i18n
import compose.jewel.HotkeyTooltip
import compose.navigation.Hotkey
import compose.navigation.DragUp
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Drag

/**
 * The text goes through i18n.tr on every composition, while the two navigation values are passed
 * unchanged.
 */
internal val dragHandleTooltip: @Composable () -> Unit = {
    HotkeyTooltip(
        i18n.tr(
            ToolsTooltipStrings.
tooltipText
        ),
        DragUp,
        Hotkey(40),
    )
}

/**
 * The content description is used as is, without translation, and the tint follows the theme's
 * onSurface color.
 */
internal val dragHandleIcon: @Composable () -> Unit = {
    Icon(
        Icon.Drag,
        ToolsIconStrings.
contentDescription,
        Modifier.size(2.unit)
            .pointerHoverIcon(PointerIcon.Hand),
        MaterialTheme.colors.onSurface,
    )
}

/**
 * The Dp argument and the BoxScope receiver go unused. The Foundation TooltipArea is experimental,
 * which is why this lambda carries the opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
internal val dragHandle: @Composable BoxScope.(Dp) -> Unit = {
    TooltipArea(
        tooltip = dragHandleTooltip,
        content = dragHandleIcon,
    )
}

internal val newIndicatorContent: @Composable () -> Unit = {
    NewIndicator()
}

private object ToolsTooltipStrings {

    /**
     * Only an input of exactly one char gets the extra XOR with 33.
     */
    private fun toMaskedChars(input: String) = input.toCharArray().apply {
        if (this.size == 1) {
            this[0] = (this[0].code xor 33).toChar()
        }
    }

    /**
     * With key 3, index 0 XORs with 3 xor 34 = 33, and index 2 XORs with 3 xor 6 = 5.
     */
    private fun unmaskString(i0: Int, input: CharArray): String {
        var i = 0
        while (input.size > i) {
            val mask = when (i % 7) {
                0 -> 34
                1 -> 42
                2 -> 6
                3 -> 69
                4 -> 40
                5 -> 74
                else -> 33
            }

            input[i] = (input[i].code xor (i0 xor mask)).toChar()
            i += 1
        }

        return String(input).intern()
    }

    /**
     * Built once when the object is initialized, then passed to i18n.tr on each composition.
     */
    val tooltipText = unmaskString(i0 = 3, input = toMaskedChars(input = ""))
}

private object ToolsIconStrings {

    /**
     * Only an input of exactly one char gets the extra XOR with 32.
     */
    private fun toMaskedChars(input: String) = input.toCharArray().apply {
        if (this.size == 1) {
            this[0] = (this[0].code xor 32).toChar()
        }
    }

    /**
     * With key 63, index 0 uses 63 xor 84 = 107.
     */
    private fun unmaskString(i0: Int, input: CharArray): String {
        var i = 0
        while (input.size > i) {
            val mask = when (i % 7) {
                0 -> 84
                1 -> 6
                2 -> 109
                3 -> 50
                4 -> 6
                5 -> 44
                else -> 32
            }

            input[i] = (input[i].code xor (i0 xor mask)).toChar()
            i += 1
        }

        return String(input).intern()
    }

    /**
     * Used directly as the drag icon's content description, without translation.
     */
    val contentDescription = unmaskString(i0 = 63, input = toMaskedChars(input = ""))
}
