/*
 * Keeps one action's title and cancel flags in a StateFlow that observers read; setTitle replaces
 * the title, while cancel marks the state canceled at most once and only then calls onCancel.
 */
package com.jetbrains.toolbox

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * A running action on a tool (install, update, ...): its title and whether it can be or was canceled.
 */
class ActionProgress(
    title: String,
    isCancelable: Boolean = true,
    private val onCancel: () -> Unit = {},
) {
    data class State(
        val title: String,
        val isCancelable: Boolean,
        val isCanceled: Boolean = false,
    )

    private val mutableState = MutableStateFlow(State(title, isCancelable))

    val state: StateFlow<State> = mutableState.asStateFlow()

    fun setTitle(title: String) {
        mutableState.update { it.copy(title = title) }
    }

    /** Cancels the action once, when it is cancelable. */
    fun cancel() {
        // Set inside update, whose lambda may run again when the state changes in the meantime;
        // only the last run counts, so onCancel fires once.
        var canceled = false
        mutableState.update {
            canceled = it.isCancelable && !it.isCanceled
            if (canceled) it.copy(isCanceled = true) else it
        }
        if (canceled) onCancel()
    }
}
