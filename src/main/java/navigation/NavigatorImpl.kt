/*
 * Keeps a navigation history as an immutable list in a MutableStateFlow, newest screen first, and
 * exposes its head and the entry below it as StateFlows derived eagerly in the class's own
 * main-dispatcher scope. navigate pushes and back pops through compare-and-set retry loops, so a
 * concurrent change makes the loop reread the list instead of overwriting it. Both honour the
 * current screen's allowNavigation flag unless force is set, and each applied change is reported
 * through onAfterNavigate. The main-page tab is held separately in Compose state, seeded from
 * storage, and changes only while Main is showing.
 */
package navigation

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.manager.getStorage
import compose.navigation.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.tinylog.kotlin.Logger

/**
 * Implementation of [Navigator]. Implements [CoroutineScope] to provide a [coroutineContext]
 * to be used for launching coroutines.
 *
 * This implementation stores the navigation stack internally.
 *
 * @param initialScreen Optional screen to start on, defaulting to [Screen.Main].
 * @param onBeforeNavigate a method called before navigating to a different [Screen]
 * @param onAfterNavigate a method called after navigating to a different [Screen]
 */
class NavigatorImpl(
    initialScreen: Screen? = null,
    storageManager: StorageManager,
    private val onBeforeNavigate: () -> Unit = {},
    private val onAfterTabChange: (Tab) -> Unit = {},
    private val onAfterNavigate: (NavigationContext) -> Unit = {},
) : Navigator, CoroutineScope {
    // SupervisorJob stops one failing child coroutine from cancelling the scope in which the
    // derived flows below are collected.
    override val coroutineContext = SupervisorJob() + Dispatchers.Main

    // The head is the screen on display; the list never becomes empty because back substitutes
    // Main for an empty result.
    private val navigationStack = MutableStateFlow(listOf(initialScreen ?: Screen.Main))
    override val current: StateFlow<Screen> = navigationStack.map { it.first() }
        .stateIn(this, SharingStarted.Eagerly, initialScreen ?: Screen.Main)
    // The second entry, or null while only one screen is stacked.
    override val previousScreen: StateFlow<Screen?> =
        navigationStack.map { it.drop(1).firstOrNull() }
            .stateIn(this, SharingStarted.Eagerly, null)

    private val storage: MutableStateFlow<Storage> = storageManager.getStorage()

    // Storage is read once at construction; later storage updates don't reach this state, and
    // setMainPageTab does not write back to storage.
    private val mainPageTabState = mutableStateOf(storage.value.selectedMainPageTab)
    override val mainPageTab: Tab
        get() = mainPageTabState.value

    private fun setMainPageTab(tab: Tab) {
        mainPageTabState.value = tab
    }

    override fun navigate(screen: Screen, force: Boolean, generator: EventGenerator) {
        onBeforeNavigate()

        while (true) {
            val old = navigationStack.value
            // A screen with the same class and id as the current one counts as already shown, so
            // nothing is pushed and onAfterNavigate is skipped, although onBeforeNavigate has
            // already run.
            if (old.first()::class == screen::class && old.first().id == screen.id) break

            if (!old.first().allowNavigation && !force) {
                Logger.debug(strings[3] + old.first().id)
                break
            }

            // compareAndSet fails if another caller replaced the list after it was read, and the
            // loop then retries with the fresh value. Example: navigating to B from [A, Main]
            // gives [B, A, Main].
            if (navigationStack.compareAndSet(old, listOf(screen) + old)) {
                onAfterNavigate(NavigationContext(old.first(), screen, generator))
                break
            }
        }
    }

    override fun changeTab(tab: Tab) {
        // On any other screen the call does nothing, and the before-hook does not run either.
        if (current.value == Screen.Main) {
            onBeforeNavigate()
            setMainPageTab(tab)
            onAfterTabChange(tab)
        }
    }

    override fun back(force: Boolean, generator: EventGenerator) {
        while (true) {
            val old = navigationStack.value

            if (!old.first().allowNavigation && !force) {
                Logger.debug(strings[5] + old.first().id)
                break
            }

            // Example: [B, A, Main] pops to [A, Main]. A lone [Main] becomes [Main] again, so back
            // at the root still fires onAfterNavigate with Main as the target.
            val new = old.drop(1).ifEmpty { listOf(Screen.Main) }
            if (navigationStack.compareAndSet(old, new)) {
                onAfterNavigate(
                    NavigationContext(
                        old.first(),
                        old.drop(1).firstOrNull() ?: Screen.Main,
                        generator
                    )
                )
                break
            }
        }
    }

    companion object {
        /**
         * Built once when the companion object is initialized; the log calls above pick entries by
         * index.
         */
        private val strings: Array<String> = buildStrings()

        // Decodes the encoded string table used by this class.
        private fun buildStrings(): Array<String> {
            val result = Array(10) { "" }
            var count = 0
            var data = ""
            var length = data.length
            var size = 3
            var offset = -1
            if (data.isEmpty()) return result
            // Each segment after the first is preceded by a character whose code gives the next
            // segment's length. The outer pass decodes with key 56; the inner pass switches to key
            // 103.
            outer@ while (true) {
                var key = 56
                offset++
                var segment = data.substring(offset, offset + size)
                var state = -1
                while (true) {
                    val decoded = decode(key, toChars(segment))
                    if (state == 0) {
                        result[count++] = decoded
                        offset += size
                        if (offset < length) {
                            size = data[offset].code
                        } else {
                            break@outer
                        }
                    } else {
                        result[count++] = decoded
                        offset += size
                        if (offset < length) {
                            size = data[offset].code
                            continue@outer
                        }
                        data = ""
                        length = data.length
                        size = 9
                        offset = -1
                    }
                    key = 103
                    offset++
                    segment = data.substring(offset, offset + size)
                    state = 0
                }
            }
            return result
        }

        private fun toChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only a single-character segment gets this extra XOR before decode.
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x19).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles with period 7 over the character index and is combined with the
                // key before each XOR, so applying the routine twice restores the input.
                val mask = when (index % 7) {
                    0 -> 31
                    1 -> 38
                    2 -> 66
                    3 -> 101
                    4 -> 3
                    5 -> 48
                    else -> 25
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // intern returns the pooled instance shared by equal strings.
            return String(chars).intern()
        }
    }
}
