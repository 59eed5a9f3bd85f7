package compose.views

import com.jetbrains.toolbox.datamodel.DirectoryInfo

internal class LastModifiedComparator :
  Comparator<Map.Entry<*, DirectoryInfo>> {

  override fun compare(
    lhs: Map.Entry<*, DirectoryInfo>,
    rhs: Map.Entry<*, DirectoryInfo>
  ) = compareBy<Map.Entry<*, DirectoryInfo>> { t ->
    t.value.lastModified
  }.let { compareBy ->
    compareBy.compare(lhs, rhs)
  }

}
