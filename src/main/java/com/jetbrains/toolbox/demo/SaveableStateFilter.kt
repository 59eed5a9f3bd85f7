/*
 * Accepts every value except SwipeableState instances. The opt-in covers that experimental
 * Material type.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.SwipeableState

@OptIn(ExperimentalMaterialApi::class)
internal object SaveableStateFilter : Function1<Any, Boolean> {
  override fun invoke(value: Any): Boolean {
    return value !is SwipeableState<*>
  }
}
