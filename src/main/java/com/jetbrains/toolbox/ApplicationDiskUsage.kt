/*
 * Publishes the measured disk usage as a StateFlow and offers two suspend actions that delete
 * leftover directories or the download cache; implementations run in their own coroutine scope.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/**
 * Measures and frees the disk space taken by the tools: old builds, the download cache and directories left
 * behind by uninstalled tools.
 */
interface ApplicationDiskUsage : CoroutineScope {
    val diskUsage: StateFlow<DiskUsage>

    suspend fun removeLeftoverIDEDirs(infos: List<LeftoverIDEDirectoryInfo>)

    suspend fun clearDownloadCache()
}
