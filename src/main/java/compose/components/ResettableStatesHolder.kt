/*
 * Keeps one resettable Boolean opening flag per project, keyed by project.key.
 * rememberResettableListState creates flags for a whole list and stores them in a shared map once.
 * getOrPut returns a stored flag, or creates and stores one on demand. Both create flags through
 * rememberResettableState, using the project's openingKey and the holder's duration as timeout.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import compose.components.decorations.rememberResettableState
import kotlinx.coroutines.CoroutineScope

class ResettableStatesHolder(
    private val coroutineScope: CoroutineScope,
    private val openingStateDuration: Long
) {
    /**
     * This is a plain map, not state, so writes to it do not trigger recomposition. It lives as
     * long as the holder.
     */
    private val resettableStates: MutableMap<String, MutableState<Boolean>> = mutableMapOf()

    @Composable
    fun rememberResettableListState(list: List<ApplicationManagerModelProjectEntry>) {
        // The map is rebuilt on every composition. When project.key values repeat, associate keeps
        // the last entry's state.
        val newMap = list.associate { project ->
            project.key to rememberResettableState(
                key = project.openingKey,
                initialValue = false,
                timeout = openingStateDuration,
                scope = coroutineScope
            )
        }

        // remember without keys runs its block only on the first composition, so entries added to
        // the list later are not stored here.
        remember {
            resettableStates.putAll(newMap)
        }
    }

    @Composable
    fun getOrPut(project: ApplicationManagerModelProjectEntry, scope: CoroutineScope): MutableState<Boolean> {
        val projectKey = project.key
        // A stored flag is returned first. Otherwise a new one is created with the caller's scope
        // rather than the holder's, and it is cached for later lookups.
        return resettableStates[projectKey] ?: rememberResettableState(
            key = project.openingKey,
            initialValue = false,
            timeout = openingStateDuration,
            scope = scope
        ).also { resettableState ->
            resettableStates[projectKey] = resettableState
        }
    }
}
