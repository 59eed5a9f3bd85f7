/*
 * Renders the services screen: instances already connected, services not yet connected, and the
 * dialogs for disconnecting an instance and signing in to add another. All user-facing text,
 * tooltip text and menu item ids come from string tables decoded by decodeTable through
 * decodeEntry: `strings` when the file is first loaded, the others lazily on first use.
 * ServicesList reads its managers from composition locals and builds one run callback per
 * connected instance. The item composables and their menus only call the callbacks they receive,
 * while ServicesList owns the dialog state those callbacks change. Each menu item's id is a table
 * entry plus its position, and a click is matched against the same form of id.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalProjectsManager
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import components.layout.ScrollableColumn
import compose.components.layout.AccordionSwitch
import compose.components.layout.CollapsibleColumn
import compose.components.layout.ItemMenu
import compose.components.layout.ItemTitle
import compose.components.layout.LargeItem
import compose.components.layout.getTitleIconContent
import compose.jewel.cursor
import compose.navigation.Navigator
import jewel.DropdownItem
import jewel.ImageFromDataUrl
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink
import jewel.icons.icon.Space
import jewel.unit
import kotlinx.coroutines.launch
import navigation.Screen
import com.jetbrains.toolbox.datamodel.Launcher
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import navigation.LocalNavigator

/** One encoded blob of a string table: its entries are decoded with [seed]. */
private class Segment(val blob: String, val firstLength: Int, val seed: Int)

/**
 * Decodes the entries of the given blobs in order. The first entry of a blob is [Segment.firstLength]
 * chars long; every following entry is preceded by a char holding its length.
 */
private fun decodeTable(flip: Int, keys: IntArray, vararg segments: Segment): Array<String> {
  /**
   * Entries from all segments go into one list in segment order, so an index into the result
   * counts across segment boundaries.
   */
  val entries = ArrayList<String>()
  for (segment in segments) {
    // A segment with an empty blob ends the whole call at once. The call returns a fixed 30-entry
    // array and drops entries decoded from earlier segments.
    if (segment.blob.isEmpty()) return Array(30) { "" }
    // Only the first entry's length comes from the segment; each later length is read from the
    // blob itself.
    var length = segment.firstLength
    // Starts at -1 so the increment below lands on 0 for the first entry and, on later passes,
    // steps past the length char.
    var index = -1
    while (true) {
      // Trace with firstLength 3 and blob[3] holding 2: take chars 0..2, index becomes 3, length
      // becomes 2, then index 4 takes chars 4..5.
      index++
      entries.add(decodeEntry(segment.blob.substring(index, index + length), segment.seed, flip, keys))
      index += length
      // Stopping here requires the last entry to end exactly at the end of the blob.
      if (index >= segment.blob.length) break
      // The char's code point is the length of the entry that follows it.
      length = segment.blob[index].code
    }
  }
  return entries.toTypedArray()
}

/**
 * Each char is XORed with seed XOR keys[i % 7], so the key repeats every 7 chars. For example, the
 * char at position 8 uses keys[1].
 */
private fun decodeEntry(text: String, seed: Int, flip: Int, keys: IntArray): String {
  val chars = text.toCharArray()
  // Single-char entries get an extra XOR with flip before the keyed pass; longer entries never use
  // flip.
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor flip).toChar()
  }
  for (index in chars.indices) {
    chars[index] = (chars[index].code xor (seed xor keys[index % 7])).toChar()
  }
  // Interning makes equal decoded texts share one String instance.
  return String(chars).intern()
}

/**
 * Decoded eagerly when the file's top-level properties are initialised; the other tables below
 * wait until first read.
 */
private val strings = decodeTable(
  0x5f, intArrayOf(42, 5, 115, 106, 62, 5, 95),
  Segment("", 5, 112),
  Segment("", 7, 125)
)

/**
 * Built once and shared by every ConnectedSpaceItem title instead of being rebuilt on each
 * recomposition.
 */
private val spaceTitleIconContent: Map<String, InlineTextContent> = getTitleIconContent(
  icon = { Icon(Icon.Space, contentDescription = null) }
)

/**
 * Holds the collapsible header text plus the disconnect dialog's titles, arguments, descriptions
 * and buttons.
 */
private val bodyStrings by lazy {
  decodeTable(
    0x34, intArrayOf(81, 8, 52, 42, 63, 56, 52),
    Segment("", 19, 94),
    Segment("", 7, 12)
  )
}

private val dataloreIconStrings by lazy {
  decodeTable(0x2b, intArrayOf(69, 79, 97, 23, 94, 114, 43), Segment("", 16, 36))
}

/**
 * Only index 2 is read, so this table is expected to yield at least three entries.
 */
private val dataloreDescriptionStrings by lazy {
  decodeTable(0x60, intArrayOf(80, 104, 123, 25, 107, 79, 96), Segment("", 15, 37))
}

private val spaceTitleStrings by lazy {
  decodeTable(
    0x7f, intArrayOf(72, 67, 24, 66, 25, 120, 127),
    Segment("", 5, 94),
    Segment("", 7, 25)
  )
}

private val spaceIconStrings by lazy {
  decodeTable(0x77, intArrayOf(48, 3, 31, 33, 65, 102, 119), Segment("", 25, 120))
}

private val serviceMenuLinkStrings by lazy {
  decodeTable(0x3e, intArrayOf(55, 20, 113, 79, 6, 45, 62), Segment("", 15, 54))
}

private val serviceMenuDisconnectStrings by lazy {
  decodeTable(0x58, intArrayOf(77, 102, 99, 47, 77, 83, 88), Segment("", 7, 82))
}

/**
 * Compared against the ids built from `strings` in ConnectedServiceMenu, so a click matches only
 * if the two tables decode to the same text.
 */
private val serviceMenuActionStrings by lazy {
  decodeTable(
    0x6c, intArrayOf(46, 71, 82, 78, 103, 27, 108),
    Segment("", 5, 112),
    Segment("", 7, 42)
  )
}

private val spaceMenuLinkStrings by lazy {
  decodeTable(0x7a, intArrayOf(94, 10, 120, 122, 104, 16, 122), Segment("", 26, 5))
}

private val spaceMenuDisconnectStrings by lazy {
  decodeTable(0x27, intArrayOf(56, 12, 92, 74, 68, 90, 39), Segment("", 9, 55))
}

/**
 * Indices up to 5 are read, so both segments together must yield at least six entries.
 */
private val spaceMenuActionStrings by lazy {
  decodeTable(
    0x71, intArrayOf(84, 16, 116, 91, 19, 48, 113),
    Segment("", 10, 60),
    Segment("", 2, 27)
  )
}

/**
 * Recomposes whenever serviceInstances emits a new list. The filter narrows only the connected
 * list, and availableServices is never filtered.
 */
@Composable
fun ServicesList(filter: String? = "") {
  val statisticsManager = LocalStatisticsManager.current
  val serviceManager: ServiceManager = LocalServiceManager.current
  val projectsManager: ProjectsManager<ApplicationManagerModelProjectEntry> = LocalProjectsManager.current
  val osIntegrationManager: OSIntegrationManager = LocalOsIntegration.current
  val navigator: Navigator = LocalNavigator.current
  val i18n = LocalI18n.current
  val localScope = rememberCoroutineScope()
  // Plain remember, so the collapsed state of the available group is lost when this composable
  // leaves the composition.
  val expandedState = remember { mutableStateOf(true) }

  // A non-null value both opens the disconnect dialog and names the instance to disconnect.
  val disconnectServiceDialogState = rememberSaveable { mutableStateOf<ServiceInstance?>(null) }
  val connectServiceDialogState = rememberSaveable { mutableStateOf(false) }

  val serviceInstances: List<ServiceInstance> by serviceManager.serviceInstances.collectAsState()
  // Uses the unfiltered list, so the connected group stays expanded even when the filter hides
  // every instance.
  val displayConnectedGroup = serviceInstances.isNotEmpty()

  val accountManager: AccountManager = LocalAccountManager.current
  val space = accountManager.space

  // Filtering happens on each recomposition; a null filter is passed on to matches unchanged.
  val connectedServices = serviceInstances.filter { it.matches(filter) }

  // Identity comparison: a service counts as connected only if some instance's parent is that very
  // object, and one instance hides its service from this list.
  val availableServices = serviceManager.services.filterNot { service ->
    serviceInstances.any { it.parent === service }
  }

  when {
    // The empty message appears only when nothing matches the filter and every service already has
    // an instance.
    connectedServices.isEmpty() && availableServices.isEmpty() -> NoServicesMessage()

    else -> ScrollableColumn(
      modifier = Modifier
        .fillMaxSize()
    ) {
      AccordionSwitch(expanded = displayConnectedGroup) {
        // Each instance gets its own run callback, capturing that instance for opening and for
        // statistics.
        connectedServices.forEach { instance ->
          val onRunRequest: (Launcher, EventGenerator) -> Unit = { launcher, trigger ->
            localScope.launch {
              // Statistics are recorded only after openService returns, so a throw from it skips
              // serviceOpened.
              osIntegrationManager.openService(instance, launcher)
              statisticsManager.serviceOpened(instance, trigger)
            }
          }
          // The type check picks the richer item with install and add-instance actions; every
          // other instance uses the simpler item.
          if (instance is SpaceServiceInstance) {
            ConnectedSpaceItem(
              instance = instance,
              principalLauncher = Launcher.Browser,
              onRunRequest = onRunRequest,
              onInstallAppRequest = { localScope.launch { osIntegrationManager.installSpaceApp(instance) } },
              onAddAnotherInstanceRequest = { connectServiceDialogState.value = true },
              onDisconnectRequest = { disconnectServiceDialogState.value = instance }
            )
          } else {
            // Reads the parent's info flow here, so this item recomposes when the service's info
            // changes.
            ConnectedDataloreItem(
              serviceInfo = instance.parent.info.collectAsState().value,
              onRunRequest = onRunRequest,
              onDisconnectRequest = { disconnectServiceDialogState.value = instance }
            )
          }
        }
      }
      if (availableServices.isNotEmpty()) {
        // Shown only when at least one service has no instance; the header click toggles
        // expandedState.
        CollapsibleColumn(
          title = i18n.tr(bodyStrings[10]),
          onHeaderClick = { expandedState.value = !expandedState.value },
          expanded = expandedState.value,
          content = {
            ServicesListItems(
              availableServices, navigator, i18n, connectServiceDialogState, statisticsManager,
              localScope, serviceManager, osIntegrationManager,
            )(it)
          }
        )
      }

      // Read once so the nullable value is smart-cast and stays the same for the whole dialog.
      val disconnectServiceRequest = disconnectServiceDialogState.value
      if (disconnectServiceRequest != null) {
        // Services that require login get their own title, description and primary button text;
        // the other branch uses a separate set of entries.
        val title = if (disconnectServiceRequest.parent.requiresLogin) {
          i18n.tra(bodyStrings[6], bodyStrings[5] to disconnectServiceRequest.name)
        } else {
          i18n.tra(bodyStrings[8], bodyStrings[12] to disconnectServiceRequest.name)
        }
        val description = if (disconnectServiceRequest.parent.requiresLogin) i18n.tr(bodyStrings[11]) else i18n.tr(bodyStrings[9])

        // The handlers receive the dialog state, so closing the dialog after an action or
        // dismissal is left to them.
        Dialog(
          title = title,
          text = description,
          onPrimaryAction = ServicesDisconnectHandler(
            serviceManager, disconnectServiceRequest, statisticsManager, projectsManager, disconnectServiceDialogState,
          ),
          primaryButton = if (disconnectServiceRequest.parent.requiresLogin) i18n.tr(bodyStrings[0]) else i18n.tr(bodyStrings[1]),
          dismissButton = i18n.tr(bodyStrings[7]),
          onDismissAction = ServicesDismissHandler(disconnectServiceDialogState)
        )
      }

      // Opened from the add-instance menu action.
      if (connectServiceDialogState.value) {
        SignInToSpaceDialog(
          { statisticsManager.spaceSignInStarted(it) },
          { statisticsManager.spaceSignInFinished(it) },
          {
            // Sign-in is cancelled before the flag clears, so an in-progress sign-in does not
            // outlive its dialog.
            space.cancelSignIn()
            connectServiceDialogState.value = false
          }
        )
      }
    }
  }
}

/**
 * Shown when there are no connected matches and no unconnected services; the bottom padding
 * offsets the centring by one tab height.
 */
@Composable
private fun NoServicesMessage() {
  Column(
    modifier = Modifier
      .fillMaxSize()
      .padding(bottom = DefaultTabHeight),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Center
  ) {
    Text(
      text = LocalI18n.current.tr(strings[14]),
      style = MaterialTheme.typography.subtitle1
    )
  }
}

/**
 * Both a click on the item and its open menu entry run the browser launcher with a mouse trigger.
 */
@Composable
internal fun ConnectedDataloreItem(
  serviceInfo: ServiceInfo,
  onRunRequest: (Launcher, EventGenerator) -> Unit,
  onDisconnectRequest: () -> Unit
) {
  // Read once in the composable body because the lambdas below use it outside the locals lookup.
  val i18n = LocalI18n.current

  LargeItem(
    title = {
      ItemTitle(serviceInfo.name)
    },
    onClick = { onRunRequest(Launcher.Browser, EventGenerator.mouse) },
    icon = { iconSize ->
      ImageFromDataUrl(
        serviceInfo.iconUrl,
        i18n.tra(dataloreIconStrings[0], dataloreIconStrings[1] to serviceInfo.name),
        Modifier.size(iconSize)
      )
    },
    action = {
      ConnectedServiceMenu(serviceInfo, onRunRequest, onDisconnectRequest)
    },
    description = {
      TextWithLinkIcon(i18n.tr(dataloreDescriptionStrings[2]))
    }
  )
}

/**
 * principalLauncher decides what a plain click runs; the open menu entry always uses the browser
 * launcher.
 */
@Composable
internal fun ConnectedSpaceItem(
  instance: SpaceServiceInstance,
  principalLauncher: Launcher,
  onRunRequest: (Launcher, EventGenerator) -> Unit,
  onInstallAppRequest: () -> Unit,
  onAddAnotherInstanceRequest: () -> Unit,
  onDisconnectRequest: () -> Unit
) {
  val i18n = LocalI18n.current

  LargeItem(
    title = {
      ItemTitle(
        instance.name,
        displayIcon = true,
        iconDescription = i18n.tra(spaceTitleStrings[1], spaceTitleStrings[2] to spaceTitleStrings[0]),
        iconContent = spaceTitleIconContent
      )
    },
    onClick = { onRunRequest(principalLauncher, EventGenerator.mouse) },
    icon = { iconSize ->
      val logoUrl = instance.logoUrl
      if (logoUrl != null) {
        // An instance that supplies a logo shows it; otherwise an avatar is built from the
        // instance name and URL.
        ImageFromDataUrl(
          logoUrl,
          i18n.tra(spaceIconStrings[0], spaceIconStrings[1] to instance.name),
          Modifier.size(iconSize)
        )
      } else {
        // Fallback when logoUrl is null.
        Avatar(instance.name, url = instance.instanceUrl, size = iconSize)
      }
    },
    action = {
      ConnectedSpaceMenu(
        instance.parent.info.collectAsState().value,
        onRunRequest,
        onInstallAppRequest,
        onAddAnotherInstanceRequest,
        onDisconnectRequest
      )
    },
    description = {
      TextWithLinkIcon(instance.domain)
    }
  )
}

/**
 * The text gets a table entry appended, and the inline icon map is keyed by another entry, so
 * TaggedText can place the external-link icon after the text.
 */
@Composable
private fun TextWithLinkIcon(text: String) {
  TaggedText(
    text = text + strings[24],
    modifier = Modifier.cursor(PointerIcon.Hand),
    inlineIcons = mapOf(strings[11] to @Composable { modifier -> Icon(Icon.ExternalLink, contentDescription = null, modifier) })
  )
}

/**
 * Items are open, overview, a delimiter and disconnect. Each id is a table entry plus the item's
 * position in the list, including the delimiter's slot.
 */
@Composable
private fun ConnectedServiceMenu(serviceInfo: ServiceInfo, onRunRequest: (Launcher, EventGenerator) -> Unit, onDisconnectRequest: () -> Unit) {
  val navigator = LocalNavigator.current
  val i18n = LocalI18n.current

  ItemMenu(
    items = listOf(
      DropdownItem(strings[3] + 0) {
        // The open item carries only an id and custom content: the label, a small gap and an
        // external-link icon.
        Text(i18n.tr(serviceMenuLinkStrings[0]))
        Spacer(Modifier.width(0.25.unit))
        Icon(Icon.ExternalLink, null, Modifier.size(2.unit))
      },
      DropdownItem(i18n.tr(strings[17]), strings[0] + 1),
      DropdownItem.delimiter,
      DropdownItem(strings[15] + 3) {
        // Drawn in the error colour to set the destructive action apart.
        Text(i18n.tr(serviceMenuDisconnectStrings[0]), color = MaterialTheme.colors.onError)
      }
    ),
    tooltip = i18n.tra(strings[9], strings[29] to serviceInfo.name),
    onItemClick = { id ->
      // Each id ends with its item's position, so the items stay apart however their names read.
      when (id) {
        // Ids that match no branch do nothing, because this when has no else.
        serviceMenuActionStrings[0] + 1 -> {
          navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
        }

        serviceMenuActionStrings[2] + 0 -> {
          onRunRequest(Launcher.Browser, EventGenerator.mouse)
        }

        serviceMenuActionStrings[1] + 3 -> {
          onDisconnectRequest()
        }
      }
    })
}

@Composable
private fun ConnectedSpaceMenu(
  serviceInfo: ServiceInfo,
  onRunRequest: (Launcher, EventGenerator) -> Unit,
  onInstallAppRequest: () -> Unit,
  onAddAnotherInstanceRequest: () -> Unit,
  onDisconnectRequest: () -> Unit
) {
  // Items are open, add instance, overview, a delimiter and disconnect at positions 0, 1, 2 and 4.
  val navigator = LocalNavigator.current
  val i18n = LocalI18n.current
  ItemMenu(
    items = listOf(
      DropdownItem(strings[1] + 0) {
        Text(i18n.tr(spaceMenuLinkStrings[1]))
        Spacer(Modifier.width(0.25.unit))
        Icon(Icon.ExternalLink, null, Modifier.size(2.unit))
      },
      DropdownItem(i18n.tra(strings[4], strings[10] to serviceInfo.name), strings[19] + 1),
      DropdownItem(i18n.tr(strings[5]), strings[18] + 2),
      DropdownItem.delimiter,
      DropdownItem(strings[13] + 4) {
        Text(i18n.tr(spaceMenuDisconnectStrings[0]), color = MaterialTheme.colors.onError)
      }
    ),
    tooltip = i18n.tra(strings[23], strings[29] to serviceInfo.name),
    onItemClick = { id ->
      // Each id ends with its item's position, so the items stay apart however their names read.
      when (id) {
        // Raises only the add-instance flag in ServicesList, which opens the sign-in dialog.
        spaceMenuActionStrings[5] + 1 -> {
          onAddAnotherInstanceRequest()
        }

        spaceMenuActionStrings[1] + 2 -> {
          navigator.navigate(Screen.ServiceOverview(serviceInfo.id))
        }

        spaceMenuActionStrings[3] + 0 -> {
          onRunRequest(Launcher.Browser, EventGenerator.mouse)
        }

        spaceMenuActionStrings[0] + 4 -> {
          onDisconnectRequest()
        }

        // This branch compares against an entry with no position suffix, unlike the others.
        spaceMenuActionStrings[2] -> {
          onInstallAppRequest()
        }
      }
    }
  )
}
