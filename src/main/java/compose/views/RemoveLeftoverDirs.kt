/*
 * A suspending call that hands its list of leftover directories to the disk-usage manager for
 * removal, so it must run in a coroutine.
 */
package compose.views

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

internal class RemoveLeftoverDirs(
  private val diskUsageManager: ApplicationDiskUsage,
  private val infos: List<LeftoverIDEDirectoryInfo>
) {

  suspend operator fun invoke() = diskUsageManager.removeLeftoverIDEDirs(infos)
}
