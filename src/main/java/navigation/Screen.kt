/*
 * Defines the screens the navigation layer can show, as a sealed hierarchy in which each member
 * supplies an id and a composable title. Fixed screens are singleton objects. Screens that carry
 * data are classes whose id joins a constant prefix with that data, so screens for different
 * tools, versions or companies get distinct ids. Most constant texts come from a per-type list
 * built by unpack, which splits a packed string into chunks and passes each chunk to decode, which
 * XORs it with a per-type key and a seven-entry table. Titles are read during composition, and
 * several of them go through LocalI18n or through the application and service managers.
 */
package navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import com.jetbrains.toolbox.ToolAndItem
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.i18n.tra
import compose.views.settings.SettingsFields
import compose.views.settings.SettingsTabs

/**
 * allowNavigation defaults to true. Onboarding, EndUserAgreement and ModalAction are the only
 * subclasses here that pass false.
 */
sealed class Screen(val allowNavigation: Boolean = true ) {
    abstract val id: String
    abstract val title: String @Composable get
    object Main : Screen() {
        /**
         * The list is decoded once, on first access to the object, and both id and title index
         * into it.
         */
        private val strings = unpack("", 4) { decode(it, 61, intArrayOf(32, 39, 46, 66, 111, 17, 73)) }
        override val id: String
            get() = strings[0]
        override val title: String
            @Composable
            get() = strings[1]
    }
    /**
     * Onboarding takes its id from index 1 and its title from index 0, the reverse of Main.
     */
    object Onboarding : Screen(allowNavigation = false) {
        private val strings = unpack("", 10) { decode(it, 72, intArrayOf(35, 123, 24, 104, 33, 96, 62)) }
        override val id: String
            get() = strings[1]
        override val title: String
            @Composable
            get() = strings[0]
    }
    /**
     * Each navigation can carry its own tab, scroll target and login behaviour, but id ignores all
     * three, so every Settings instance has the same id.
     */
    class Settings(
        val selectedTab: SettingsTabs = SettingsTabs.Settings,
        val scrollToField: SettingsFields? = null,
        val navigateBackOnLogin: Boolean = false,
    ) : Screen() {
        override val id: String
            get() = strings[1]
        override val title: String
            @Composable
            get() = strings[2]

        /**
         * Keeping the list in the companion makes decoding run once per class instead of once per
         * new Settings.
         */
        companion object {
            private val strings = unpack("", 11) { decode(it, 9, intArrayOf(67, 62, 58, 126, 65, 117, 60)) }
        }
    }
    object KitchenSink : Screen() {
        private val strings = unpack("", 12) { decode(it, 18, intArrayOf(40, 113, 76, 30, 36, 45, 56)) }
        override val id: String
            get() = strings[0]
        override val title: String
            @Composable
            get() = strings[1]
    }

    object EndUserAgreement : Screen(allowNavigation = false) {
        private val strings = unpack("", 24) { decode(it, 111, intArrayOf(26, 2, 40, 8, 42, 114, 123)) }
        override val id: String
            get() = strings[1]
        override val title: String
            @Composable
            get() = strings[0]
    }

    class LicenseAgreement(val toolAndItem: ToolAndItem) : Screen() {
        /**
         * Appending the item's presentable name, version and build gives each tool item its own
         * id.
         */
        override val id: String
            get() = strings[1] + toolAndItem.item.presentableFullNameAndVersionAndBuild
        /**
         * The decoded key is passed through the current translator, unlike the objects above,
         * which return decoded titles as they are.
         */
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[2])

        companion object {
            private val xorTable = intArrayOf(32, 93, 74, 68, 15, 119, 87)
            // Two unpack results are concatenated, so indices beyond the first list's size reach
            // into the second. Both halves use xorTable but with different keys.
            private val strings = unpack("", 41) { decode(it, 27, xorTable) } + unpack("", 28) { decode(it, 75, xorTable) }
        }
    }

    object ThirdParty : Screen() {
        private val xorTable = intArrayOf(24, 95, 39, 92, 38, 61, 39)
        private val strings = unpack("", 25) { decode(it, 60, xorTable) } + unpack("", 49) { decode(it, 107, xorTable) }
        override val id: String
            get() = strings[3]
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[0])
    }

    class ProposeInstall(val feedItem: RemoteFeedItem) : Screen() {
        /**
         * The feed item's presentable name, version and build follow the decoded prefix, so each
         * proposed install has its own id.
         */
        override val id: String
            get() = strings[1] + feedItem.presentableFullNameAndVersionAndBuild
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[3])

        companion object {
            private val xorTable = intArrayOf(43, 83, 85, 38, 100, 80, 17)
            private val strings = unpack("", 31) { decode(it, 108, xorTable) } + unpack("", 7) { decode(it, 45, xorTable) }
        }
    }

    class ProposeEnterpriseConfig(val machineConfig: ToolboxEnterpriseMachineConfigSuggestion) : Screen() {
        /**
         * The id varies with the company name of the suggested machine config.
         */
        override val id: String
            get() = strings[1] + machineConfig.config.companyName
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[0])

        companion object {
            private val xorTable = intArrayOf(31, 117, 84, 44, 87, 109, 35)
            private val strings = unpack("", 31) { decode(it, 57, xorTable) } + unpack("", 13) { decode(it, 117, xorTable) }
        }
    }

    class InstalledToolSettings(
        val idAndChannel: ApplicationIdAndChannel,
        val installedViaLink: Boolean = false
    ) : Screen() {
        /**
         * Joining the application id and the channel id gives each installed channel its own id.
         */
        override val id: String
            get() = idAndChannel.applicationId + "" + idAndChannel.channelId

        override val title: String
            @Composable
            get() {
                val applicationManager = LocalApplicationManager.current

                // collectAsState subscribes this composition to the manager's state, so the title
                // recomposes when the tool lists change.
                val state = applicationManager.state.collectAsState()
                // Tools installed through a link are looked up in the auto list, and all others in
                // the local list.
                val tools = if (installedViaLink) state.value.auto else state.value.local
                // The name is computed by installedToolName from the chosen list and this screen.
                val toolName = derivedStateOf { installedToolName(tools, this) }
                return toolName.value
            }
    }
    class WhatsNewInInstalledTool(
        val toolVersion: ApplicationManagerModelRemoteFeedItem,
        val applicationIdAndChannel: ApplicationIdAndChannel,
        val isDetected: Boolean = false,
        val installedViaLink: Boolean = false
    ) : Screen() {
        /**
         * Both nameAndVersion and build go into the id, with a decoded separator between them, so
         * two builds with the same name and version still get different ids.
         */
        override val id: String
            get() = strings[6] + toolVersion.nameAndVersion + strings[3] + toolVersion.build
        /**
         * The translation template strings[2] receives the version text under the placeholder name
         * strings[0].
         */
        override val title: String
            @Composable
            get() = LocalI18n.current.tra(strings[2], strings[0] to toolVersion.nameAndVersion)

        companion object {
            private val xorTable = intArrayOf(125, 87, 118, 72, 119, 33, 79)
            private val strings = unpack("", 7) { decode(it, 29, xorTable) } + unpack("", 11) { decode(it, 107, xorTable) }
        }
    }

    class ToolVersions(val applicationId: String, val name: String) : Screen() {
        /**
         * A literal space separates applicationId from name in the id.
         */
        override val id: String
            get() = strings[1] + applicationId + " " + name
        override val title: String
            @Composable
            get() = LocalI18n.current.tra(strings[2], strings[3] to name)

        companion object {
            private val xorTable = intArrayOf(125, 71, 26, 90, 19, 22, 81)
            private val strings = unpack("", 13) { decode(it, 28, xorTable) } + unpack("", 4) { decode(it, 119, xorTable) }
        }
    }

    class AvailableTool(val applicationId: String, val name: String) : Screen() {
        override val id: String
            get() = strings[0] + applicationId + " " + name
        /**
         * The title is the name as given, with no translation.
         */
        override val title: String
            @Composable
            get() = name

        companion object {
            private val strings = unpack("", 10) { decode(it, 16, intArrayOf(98, 125, 58, 64, 6, 14, 90)) }
        }
    }

    class WhatsNewInAvailableTool(
        val toolVersion: ApplicationManagerModelRemoteFeedItem,
        val applicationId: String,
    ) : Screen() {
        /**
         * The layout matches WhatsNewInInstalledTool, with prefix, nameAndVersion, separator and
         * build, but it uses this class's own decoded list.
         */
        override val id: String
            get() = strings[0] + toolVersion.nameAndVersion + strings[2] + toolVersion.build
        override val title: String
            @Composable
            get() = LocalI18n.current.tra(strings[6], strings[4] to toolVersion.nameAndVersion)

        companion object {
            private val xorTable = intArrayOf(114, 30, 96, 113, 46, 6, 72)
            private val strings = unpack("", 24) { decode(it, 28, xorTable) } + unpack("", 11) { decode(it, 94, xorTable) }
        }
    }

    class WhatsNewInApp(val updateInfo: UpdateInfo) : Screen() {
        /**
         * Only nameAndVersion varies, so two update infos with equal nameAndVersion share an id.
         */
        override val id: String
            get() = strings[2] + updateInfo.nameAndVersion
        override val title: String
            @Composable
            get() = LocalI18n.current.tra(strings[0], strings[1] to updateInfo.nameAndVersion)

        companion object {
            private val xorTable = intArrayOf(117, 88, 120, 68, 90, 23, 29)
            private val strings = unpack("", 25) { decode(it, 70, xorTable) } + unpack("", 10) { decode(it, 69, xorTable) }
        }
    }

    class WhatsNewInCurrentApp(
        val currentFeedItem: RemoteFeedItem
    ) : Screen() {
        /**
         * This is built once at construction from the feed item's name and version joined by a
         * space, and both id and title reuse it.
         */
        private val nameAndVersion = "${ currentFeedItem.name } ${ currentFeedItem.version }"
        override val id: String
            get() = strings[2] + nameAndVersion
        override val title: String
            @Composable
            get() = LocalI18n.current.tra(strings[3], strings[1] to nameAndVersion)

        companion object {
            private val xorTable = intArrayOf(31, 123, 125, 67, 45, 29, 57)
            private val strings = unpack("", 28) { decode(it, 44, xorTable) } + unpack("", 25) { decode(it, 16, xorTable) }
        }
    }

    /**
     * The class takes no parameters, so all of its instances share one id and one title.
     */
    class LeftoverIDEDirectories : Screen() {
        override val id: String
            get() = strings[0]
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[2])

        companion object {
            private val xorTable = intArrayOf(24, 13, 31, 102, 78, 50, 107)
            private val strings = unpack("", 20) { decode(it, 30, xorTable) } + unpack("", 20) { decode(it, 119, xorTable) }
        }
    }

    class ServiceOverview(val serviceId: String) : Screen() {
        override val id: String
            get() = serviceId
        override val title: String
            @Composable
            get() {
                val serviceManager = LocalServiceManager.current
                // The title falls back to serviceId when the service is not found or when its
                // info, that info's value or the name is null.
                return serviceManager.getService(serviceId)?.info?.value?.name ?: serviceId
            }
    }

    class TestWhatsNew : Screen() {
        override val id: String
            get() = strings[0]
        override val title: String
            @Composable
            get() = LocalI18n.current.tr(strings[3])

        companion object {
            private val xorTable = intArrayOf(104, 25, 29, 85, 113, 66, 40)
            private val strings = unpack("", 19) { decode(it, 98, xorTable) } + unpack("", 43) { decode(it, 93, xorTable) }
        }
    }

    /**
     * The message doubles as the id, so two modal actions with the same message share an id.
     */
    class ModalAction(val message: String) : Screen(allowNavigation = false) {
        override val id: String
            get() = message
        override val title: String
            @Composable
            get() = ""
    }

    companion object {
        // Splits a packed table into chunks: the first chunk's length is given, every
        // following chunk is preceded by a character holding its length.
        private fun unpack(packed: String, firstLength: Int, decode: (String) -> String): List<String> {
            val result = ArrayList<String>()
            var length = firstLength
            // index starts at -1 because the loop increments it before each chunk. That step skips
            // the length character before every chunk except the first.
            var index = -1
            // An empty packed string yields seven empty entries without calling decode.
            if (packed.isEmpty()) return List(7) { "" }
            // Example: with firstLength 2 and packed "ab" + char(3) + "cde", the first chunk is
            // "ab" and index moves to 2. The length becomes 3, index becomes 3 to give "cde", and
            // index 6 reaches the end.
            while (true) {
                index++
                result.add(decode(packed.substring(index, index + length)))
                index += length
                if (index >= packed.length) {
                    break
                }
                // The character's code becomes the next chunk length, so no chunk after the first
                // can exceed 65535 characters.
                length = packed[index].code
            }
            return result
        }

        // XOR-decodes a chunk with the key and a 7-entry table; a single character is masked first.
        private fun decode(chunk: String, key: Int, table: IntArray): String {
            val chars = chunk.toCharArray()
            if (chars.size < 2) {
                // A one-character chunk is XORed with table[6] here and then again with the key
                // mask in the loop below.
                chars[0] = (chars[0].code xor table[6]).toChar()
            }
            for (i in chars.indices) {
                // Each character is XORed with the key combined with the table entry at its
                // position modulo 7. For example, key 5 and entry 3 give mask 6, which turns code
                // 65 into 67.
                chars[i] = (chars[i].code xor (key xor table[i % 7])).toChar()
            }
            // intern returns the JVM's canonical instance, so equal decoded texts share one String
            // object.
            return String(chars).intern()
        }
    }
}
