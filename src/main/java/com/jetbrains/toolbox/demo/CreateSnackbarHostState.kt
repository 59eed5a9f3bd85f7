/*
 * Acts as a function object that creates a new Compose SnackbarHostState on every call.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState

internal object CreateSnackbarHostState : () -> SnackbarHostState {
  override fun invoke(): SnackbarHostState =
    SnackbarHostState()
}
