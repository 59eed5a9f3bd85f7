/*
 * Holds two composable lambdas: a snackbar host that renders each snackbar through the second
 * lambda, which shows it as a DismissableSnackbar.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarData
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import compose.components.snackbars.DismissableSnackbar

internal object ComposableSingletons {
    /**
     * The snackbar property is read only when this lambda runs, after the object is initialized,
     * so declaring the host first does not pass null.
     */
    val snackbarHost: @Composable (SnackbarHostState) -> Unit =
        {
            hostState: SnackbarHostState,
            ->
            SnackbarHost(
                hostState,
                snackbar = snackbar,
            )
        }

    val snackbar: @Composable (SnackbarData) -> Unit =
        {
            snackbarData: SnackbarData,
            ->
            DismissableSnackbar(
                snackbarData,
            )
        }
}
