/*
 * Turns a menu item id into its action; MainMenu passes it to the dropdown as the click handler.
 * Most actions run in the composable's coroutine scope on Dispatchers.IO. Log-in and refresh are
 * launched on the account provider and the application manager instead, and quit hides the window
 * before exiting. The companion builds a list of id strings from two encoded blobs, used only to
 * tag the website statistics event.
 */
package views

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.accounts.JetBrainsAccountProvider
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventData
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.ApplicationWindow
import compose.navigation.Navigator
import compose.views.settings.SettingsFields
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import navigation.Screen

class MainMenuItemClick(
	private val localScope: CoroutineScope,
	private val jba: JetBrainsAccountProvider,
	private val navigator: Navigator,
	private val applicationManager: ApplicationManager,
	private val statisticsManager: StatisticsManager,
	private val window: ApplicationWindow,
	private val osIntegration: OSIntegrationManager,
) : (Int) -> Unit {

	companion object {
		// Menu item ids, stored as two encoded blobs
		private val menuItemIds: List<String> =
			decodeBlob("", 3) { decodeMenuItemId(108, it) } +
				decodeBlob("", 5) { decodeMenuItemId(115, it) }

		private fun decodeMenuItemId(seed: Int, chunk: String): String {
			val chars = chunk.toCharArray()
			// Single-char chunks get an extra XOR with 0x14 before the position mask is applied.
			if (chars.size < 2) {
				chars[0] = (chars[0].code xor 0x14).toChar()
			}
			for (i in chars.indices) {
				val key = when (i % 7) {
					0 -> 49
					1 -> 86
					2 -> 94
					3 -> 19
					4 -> 114
					5 -> 73
					else -> 20
				}
				chars[i] = (chars[i].code xor (seed xor key)).toChar()
			}
			return String(chars).intern()
		}
	}

	// Each menu item carries the position of its command id in menuItemIds
	override fun invoke(itemIndex: Int) {
		// Any id without a branch does nothing.
		when (itemIndex) {
			9 -> {
				localScope.launch(Dispatchers.IO) {
					mainMenuOpenSettings(statisticsManager, navigator)
				}
			}

			8 -> {
				// Log-in is launched on the account provider while the settings screen opens at
				// the Account field, set to go back once login completes.
				jba.launch { mainMenuLogin(statisticsManager, jba) }
				navigator.navigate(Screen.Settings(scrollToField = SettingsFields.Account, navigateBackOnLogin = true))
			}

			4 -> {
				applicationManager.launch { mainMenuRefreshApplications(applicationManager) }
			}

			5 -> {
				localScope.launch(Dispatchers.IO) {
					mainMenuOpenAccountSettings(statisticsManager, navigator)
				}
			}

			2 -> {
				localScope.launch(Dispatchers.IO) {
					mainMenuOpenAboutSettings(statisticsManager, navigator)
				}
			}

			0 -> {
				// The website event is logged before the URL is opened, tagged with the tool and
				// link taken from the decoded id list.
				statisticsManager.event(
					Counters.UI.ToolsOpenWebsite,
					EventAction.open + EventGenerator.mouse + EventData.Tool(menuItemIds[7]) + EventData.Link(menuItemIds[1])
				)
				localScope.launch(Dispatchers.IO) {
					mainMenuOpenUrl(osIntegration)
				}
			}

			6 -> {
				// The window is hidden at once, before the graceful exit runs in the scope. When
				// window.window is null, nothing is hidden.
				window.window?.isVisible = false
				localScope.launch { window.exitGracefully(statisticsManager) }
			}
		}
	}
}

// Splits an encoded blob into chunks: the first chunk has the given length,
// every following chunk is prefixed by a char holding its length
private fun decodeBlob(blob: String, firstLength: Int, decode: (String) -> String): List<String> {
	val result = ArrayList<String>()
	var length = firstLength
	var index = 0
	// An empty blob yields ten empty strings, so the joined list still has entries at indexes 1
	// and 7.
	if (blob.isEmpty()) return List(10) { "" }
	while (true) {
		result += decode(blob.substring(index, index + length))
		index += length
		if (index >= blob.length) {
			return result
		}
		length = blob[index].code
		index++
	}
}
