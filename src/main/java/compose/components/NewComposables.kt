/*
 * Holds a composable lambda that draws nothing, usable as empty slot content.
 */
package compose.components

import androidx.compose.runtime.Composable

internal val emptyNewContent: @Composable () -> Unit = {}
