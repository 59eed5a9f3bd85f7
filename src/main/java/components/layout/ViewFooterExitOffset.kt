/*
 * Maps a measured size to an offset of its full height straight down, with x always zero.
 */
package components.layout

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

private object ViewFooterExitOffset : (IntSize) -> IntOffset {
  override fun invoke(size: IntSize) = IntOffset(x = 0, y = size.height)
}
