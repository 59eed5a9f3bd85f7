/*
 * Maps a leftover IDE directory to its absolute path, for use as a joinToString transform.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

internal object LeftoverDirectoryPathMapper :
    (LeftoverIDEDirectoryInfo) -> CharSequence {
    override fun invoke(dir: LeftoverIDEDirectoryInfo): CharSequence =
        dir.directory.absolutePath
}
