package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.RepoType
import compose.components.layout.ItemTitle
import compose.components.layout.MiddleItem
import compose.jewel.TooltipArea

// Lays out a Space project entry: title, avatar, clone menu and a tooltip with the display path.
@Composable
fun SpaceProject(
  entry: ApplicationManagerModelProjectEntry,
  current: Boolean,
  onClick: (() -> Unit)? = null
) {
  val invoker = remember {
    mutableStateOf(false)
  }

  val sshUrl = entry.project.fullPath

  val displayPath by remember { mutableStateOf(entry.project.displayPath.breakable()) }

  MiddleItem(
    left = {
      ItemTitle(entry.project.name, horizontal = false)
    },
    onClick = onClick,
    isEnabled = current,
    invoker = invoker,
    icon = { size: Dp ->
      Avatar(
        entry.project.name,
        seed = entry.project.name + entry.project.displayPath,
        size = size,
        shape = MaterialTheme.shapes.small
      )
    },
    contextMenu = {
      val hasSpaceVcs = entry.project.vcsInfo.any { info -> info.repoProvider?.type == RepoType.Space }
      CloneMenu(sshUrl, hasSpaceVcs)
    },
    tip = {
      TooltipArea(sshUrl) {
        Text(displayPath)
      }
    }
  )
}
