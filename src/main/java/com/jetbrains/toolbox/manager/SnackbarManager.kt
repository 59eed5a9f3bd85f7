package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SnackbarInfo

/**
 * Shows messages in the window's snackbar.
 */
interface SnackbarManager {
    /**
     * Shows [info] until it times out or the user answers: true when the user chose the action, false when not,
     * null when the same message is already shown.
     */
    suspend fun showSnackbar(info: SnackbarInfo): Boolean?
}
