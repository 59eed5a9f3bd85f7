package com.jetbrains.toolbox.demo

import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

private class ScaffoldContent(
  private val scaffoldState: ScaffoldState,
  private val toolboxWindow: ToolboxWindow,
  private val modelState: State<ModelJson>,
  private val updateState: State<UpdateInfo>,
) : (Composer?, Int) -> Unit {

  @Composable
  override fun invoke(composer: Composer?, changed: Int) {
    val flowFlag = secondaryFlowFlag()
    if (((changed and 0xB) xor 2) == 0 && composer!!.skipping) {
      composer.skipToGroupEnd()
      return
    }
    val stateHolder = rememberSaveableStateHolder()
    Scaffold(
      scaffoldState = scaffoldState,
      snackbarHost = `ComposableSingletons$MainKt`.`lambda-2`,
      content = composableLambda(
        composer = composer!!,
        key = -819912193,
        tracked = true,
        block = PaddingContent(toolboxWindow, stateHolder, modelState, updateState)
      )
    )
    // An unset flag also ends the group after composing.
    if (!flowFlag) {
      composer!!.skipToGroupEnd()
    }
  }
}
