/*
 * Renders a select control: the anchor shows the selected item's content plus an expand icon that
 * rotates as the menu opens and closes. Select keeps the selected item in remembered state, found
 * in the list by value. On a dropdown click it updates that state, then calls onSelectedChange.
 * Dropdown shares expandedState, which also drives the icon animation.
 */
package jewel

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import compose.components.decorations.FAST_ANIMATION_DURATION
import compose.components.decorations.defaultTween
import jewel.icons.icon.Expand

@Composable
public fun <T: Any?> Select(
    items: List<DropdownItem<T>>,
    selectedValue: T,
    onSelectedChange: (T) -> Unit,
    modifier: Modifier = Modifier,
    anchorModifier: Modifier = Modifier,
    dropdownMenuModifier: Modifier = Modifier,
    expandedState: MutableState<Boolean> = remember { mutableStateOf(false) }
) {
    // Keyed on items and selectedValue, so a new list or value from the caller recomputes the
    // item; findItem throws if the value is not in the list.
    val selectedItemState = remember(items, selectedValue) {
        mutableStateOf(items.findItem(selectedValue))
    }

    // The angle is 90 while closed and 270 while open, animated with the fast tween.
    val iconRotateAngle by animateFloatAsState(
        targetValue = if (expandedState.value) 270.0f else 90.0f,
        animationSpec = defaultTween(FAST_ANIMATION_DURATION),
    )

    Dropdown(
        items = items,
        onItemClick = {
            selectedItemState.value = items.findItem(it)
            onSelectedChange(it)
        },
        modifier = modifier,
        dropdownMenuModifier = dropdownMenuModifier,
        expandedState = expandedState,
        anchorIndication = NoIndication,
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
            modifier = anchorModifier,
        ) {
            // The selected item draws its own content inside this Row scope.
            selectedItemState.value.content(this)
            Icon(
                jewel.icons.Icon.Expand,
                SelectIconStrings.strings[1],
                modifier = Modifier.padding(start = 0.25.unit)
                    .rotate(iconRotateAngle)
                    .size(1.5.unit),
            )
        }
    }
}

private fun <T: Any?> List<DropdownItem<T>>.findItem(
    selectedValue: T
): DropdownItem<T> {
    // Linear scan by equality; with duplicate values the first match wins.
    for(item in this) if (item.value == selectedValue) { return item }
    throw NoSuchElementException(SelectIconStrings.strings[3])
}

private object SelectIconStrings {
    /**
     * trimMargin removes the leading bars, and lines() yields one entry per line, read by index.
     */
    val strings: Array<String> = """nôqšîyh9Şÿşe:ÒĹ6ğW6+¢Ğœ¼Ş?é
    |lö%e.ï[]C?fà`5Șz!ĸ¤
    |Iá0RÀõghŇïü²s!?
    |gdTÀôt 1Ìÿh1,6b25KI/
    |ôIüŐöşÌ%ôo¹ĵÑS'pîÐäņĞ
    |jäá-žâï]7ôiȨGŐT''ĶxË¿ŀ¢
    |8Ţ{ķöoÞJêéÈðÜ1²ÜĺĻº&
    """.trimMargin().lines().toTypedArray()
}
