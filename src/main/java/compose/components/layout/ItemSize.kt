/*
 * Sizes S, M and L map to icons of 2, 3 and 4 kit units.
 */
package compose.components.layout

import androidx.compose.ui.unit.Dp
import jewel.unit

/** Item sizes: each gives the size of the item's icon. */
enum class ItemSize(val iconSize: Dp) {
    S(2.unit),
    M(3.unit),
    L(4.unit),
}
