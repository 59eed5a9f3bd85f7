/*
 * Handles a key chosen from a project's menu by writing to the settings flow. One reserved key
 * from the string table hides the project by its full path. Any other key is matched against the
 * entry's open items. If it names an item other than the current default, that item's application
 * type and channel become the project's default.
 */
package compose.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.flow.update

class ProjectMenuSettingsAction(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry
) : (String) -> Unit {
    companion object {
        // Obfuscated string table, decoded chunk by chunk from a length-prefixed literal
        @Suppress("ConstPropertyName", "UNCHECKED_CAST")
        private val str : Array<String> = arrayOfNulls<String>(2).also { table ->
            val encoded = ""
            var count = 0
            var chunk = 4
            var pos = -1
            if (encoded.isEmpty()) return@also table.fill("")
            while (true) {
                pos++
                table[count++] = decode(113, mask(encoded.substring(pos, pos + chunk)))
                pos += chunk
                if (pos >= encoded.length) break
                chunk = encoded[pos].code
            }
        } as Array<String>

        private fun mask(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size < 2) chars[0] = (chars[0].code xor 0x67).toChar()
            return chars
        }

        @Suppress("SpellCheckingInspection", "UNUSED_PARAMETER", "unused")
        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) chars[index] = (chars[index].code xor                    (key xor       when (   (index % 7)      ) {0 ->   114; 1 ->   3; 2 -> 35; 3->5; 4 -> 126; 5 -> 37; else   -> 103 } )).toChar()
            return String(chars).intern()
        }
    }

    override fun invoke(projectItemKey: String) {
        // This check runs before the open-item lookup, so the reserved key wins even if an open
        // item shares it.
        if(projectItemKey == str[1]) {
            // MutableStateFlow.update retries its lambda when another writer changes the value at
            // the same time, so the lambda must stay free of side effects.
            settingsManager.settings.update { current ->
                current.markProjectHidden(entry.project.fullPath, true)
            }
        } else {
            // Keys that match no open item are ignored.
            entry.openItems.firstOrNull { it.key == projectItemKey }?.let {
                // Choosing the item that is already the default leaves settings untouched.
                if(projectItemKey != entry.defaultOpenItemKey) {
                    settingsManager.settings.update { current ->
                        current.setProjectDefaultOpenItem(
                            entry.project.fullPath,
                            applicationIdAndChannel = ApplicationIdAndChannel(
                                it.applicationType,
                                it.channelId
                            )
                        )
                    }
                }
            }
        }
    }
}
