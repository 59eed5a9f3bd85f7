package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState

internal object CreateScaffoldState : () -> SnackbarHostState {
  override fun invoke(): SnackbarHostState =
    SnackbarHostState()
}
