package com.jetbrains.toolbox.manager

import kotlinx.coroutines.flow.StateFlow

/**
 * Collects the recent projects of the installed tools.
 */
interface ProjectsManager<T> {
    /** The projects, most recent first. */
    val projects: StateFlow<List<T>>

    /** Reads the projects again. */
    suspend fun refresh()
}
