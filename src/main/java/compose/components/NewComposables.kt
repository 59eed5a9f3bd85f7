package compose.components

import androidx.compose.runtime.Composable

internal val newLambda1: @Composable () -> Unit = {}
