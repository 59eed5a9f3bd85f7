package com.jetbrains.toolbox.demo

import androidx.compose.material.SnackbarHostState

private object CreateScaffoldState : () -> SnackbarHostState {
  override fun invoke(): SnackbarHostState =
    SnackbarHostState()
}
