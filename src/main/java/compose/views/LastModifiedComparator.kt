/*
 * Orders map entries ascending by their DirectoryInfo value's lastModified, ignoring keys. A new
 * compareBy comparator is built on every call.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.DirectoryInfo

internal class LastModifiedComparator :
  Comparator<Map.Entry<*, DirectoryInfo>> {

  override fun compare(
    lhs: Map.Entry<*, DirectoryInfo>,
    rhs: Map.Entry<*, DirectoryInfo>
  ) = compareBy<Map.Entry<*, DirectoryInfo>> { entry ->
    entry.value.lastModified
  }.let { comparator ->
    comparator.compare(lhs, rhs)
  }

}
