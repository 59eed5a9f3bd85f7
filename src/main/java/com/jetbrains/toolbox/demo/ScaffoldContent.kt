/*
 * Lays out the window as a Material scaffold. It uses the shared snackbar host, draws a bottom bar
 * from the current model value, and places the navigated screen in the body, which receives the
 * scaffold's inner padding.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

internal class ScaffoldContent(
  private val scaffoldState: ScaffoldState,
  private val toolboxWindow: ToolboxWindow,
  private val modelState: State<ModelJson>,
  private val updateState: State<UpdateInfo?>,
) {

  @Composable
  operator fun invoke() {
    // The holder is remembered across recompositions and passed to each PaddingContent. This lets
    // the state saved under each screen key survive moving between screens.
    val stateHolder = rememberSaveableStateHolder()
    Scaffold(
      scaffoldState = scaffoldState,
      snackbarHost = ComposableSingletons.snackbarHost,
      bottomBar = { toolboxWindow.BottomBar(modelState.value) },
      content = { paddingValues ->
        PaddingContent(toolboxWindow, stateHolder, modelState, updateState)(paddingValues)
      }
    )
  }
}
