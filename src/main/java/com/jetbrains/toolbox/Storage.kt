/*
 * Describes the UI state that is serialized between runs: the selected main-page tab, which tool
 * and project lists are expanded, the last what's-new version seen, and how new each tool is.
 * Every field has a default, so stored data that lacks a field still decodes.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.Freshness
import kotlinx.serialization.Serializable

/**
 * The tabs of the main page.
 */
@Serializable
enum class Tab {
    Tools,
    Projects,
    Services,
}

/**
 * The persisted state of the UI.
 */
@Serializable
data class Storage(
    /** The selected tab of the main page. */
    val tab: Tab = Tab.Tools,
    /** Expanded state of the project lists, by list (domain). */
    val displayProjectLists: Map<String, Boolean> = emptyMap(),
    val displayAutomaticallyInstalledTools: Boolean = true,
    val displayAvailableTools: Boolean = true,
    val displayManuallyInstalledTools: Boolean = true,
    val displayOnlineTools: Boolean = true,
    val lastVisitedWhatsNewVersion: String? = null,
    /** How new each tool (by application type) is to the user. */
    val toolFreshness: Map<String, Freshness> = emptyMap(),
) {
    val selectedMainPageTab: Tab
        get() = tab
}
