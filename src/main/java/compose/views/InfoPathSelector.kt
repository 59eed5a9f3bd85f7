/*
 * Maps a leftover directory entry to its absolute path, as a joinToString transform.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

internal object InfoPathSelector : (LeftoverIDEDirectoryInfo) -> CharSequence {

  override fun invoke(info: LeftoverIDEDirectoryInfo) = info.directory.absolutePath
}
