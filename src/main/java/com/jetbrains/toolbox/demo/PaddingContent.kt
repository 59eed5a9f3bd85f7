package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.saveable.SaveableStateHolder
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo

private class PaddingContent(
  private val toolboxWindow: ToolboxWindow,
  private val stateHolder: SaveableStateHolder,
  private val modelState: State<ModelJson>,
  private val updateState: State<UpdateInfo>,
) : (PaddingValues, Composer?, Int) -> Unit {
  @Composable
  override fun invoke(paddingValues: PaddingValues, composer: Composer?, changed: Int) {
    val flowFlag = primaryFlowFlag()
    if (((changed and 0x51) xor 0x10) == 0 && composer!!.skipping) {
      composer.skipToGroupEnd()
      return
    }
    val screenState = toolboxWindow.navigator.current.collectAsState()
    stateHolder.SaveableStateProvider(
      key = screenState.value.id,
      content = composableLambda(
        composer = composer!!,
        key = -819912322,
        tracked = true,
        block = PaddingContentInner(screenState, toolboxWindow, modelState, updateState)
      )
    )
    // A set flag also ends the group after composing.
    if (flowFlag) {
      composer!!.skipToGroupEnd()
    }
  }
}
