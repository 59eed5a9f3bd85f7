/*
 * Action that saves the Compose saveable state registry with performSave and merges the resulting
 * map into the toolbox window's savedState.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.saveable.SaveableStateRegistry

internal class ToolboxWindowContentSaveState(
    private val toolboxWindow: ToolboxWindow,
    private val saveableStateRegistry: SaveableStateRegistry,
) : () -> Unit {
    override fun invoke() {
        // putAll overwrites keys saved again and keeps keys this save lacks.
        saveableStateRegistry.performSave().also { toolboxWindow.savedState.putAll(it) }
    }
}
