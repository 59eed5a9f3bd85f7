/*
 * Renders the navigator's current screen inside the scaffold's padding. Each screen's saveable
 * state is kept under its own key in the shared holder, so returning to a screen with the same
 * class and id brings its saved state back.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

internal class PaddingContent(
  private val toolboxWindow: ToolboxWindow,
  private val stateHolder: SaveableStateHolder,
  private val modelState: State<ModelJson>,
  private val updateState: State<UpdateInfo?>,
) {
  @Composable
  operator fun invoke(paddingValues: PaddingValues) {
    // collectAsState recomposes this whenever the navigator's current screen changes. That
    // switches the key and so decides which saved state is shown.
    val screenState = toolboxWindow.navigator.current.collectAsState()
    stateHolder.SaveableStateProvider(
      // the screen's class tells screens apart where their ids are alike
      key = screenState.value.let { it::class.java.name + it.id },
      content = {
        PaddingContentInner(screenState, toolboxWindow, modelState, updateState)(paddingValues)
      }
    )
  }
}
