/*
 * Renders the current screen inside a scaffold's content slot and insets it by the padding the
 * scaffold passes in. The screen, window, model and update holders go on to ScreenContent
 * unchanged, and ScreenContent is built and invoked again on every recomposition.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import navigation.Screen

internal class PaddingContentInner(
  private val screenState: State<Screen?>,
  private val toolboxWindow: ToolboxWindow,
  private val modelState: State<ModelJson>,
  private val updateState: State<UpdateInfo?>,
) {
  @Composable
  operator fun invoke(paddingValues: PaddingValues) {
    // keeps the current screen clear of the scaffold's bottom bar
    Box(Modifier.padding(paddingValues)) {
      ScreenContent(screenState, toolboxWindow, modelState, updateState)()
    }
  }
}
