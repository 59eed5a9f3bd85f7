package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

internal object ComposableSingletons {
    val lambda2: @Composable (SnackbarHostState) -> Unit =
        {
            it: SnackbarHostState,
            ->
            SnackbarHost(
                it,
                snackbar = lambda1,
            )
        }

    val lambda1: @Composable (SnackbarData) -> Unit =
        {
            it: SnackbarData,
            ->
            DismissableSnackbar(
                it,
            )
        }
}
