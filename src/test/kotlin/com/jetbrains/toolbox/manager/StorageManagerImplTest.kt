/*
 * Checks that StorageManagerImpl stores changes made by updating its storage flow directly and
 * changes made through setToolFreshness. Both are read back through a new manager on the same
 * directory. Freshness ends up as a map from the given tool name to its value.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.datamodel.Freshness
import java.nio.file.Path
import kotlinx.coroutines.flow.update
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class StorageManagerImplTest {
    @Test
    fun `the storage is there for a new manager on the same directory`(@TempDir directory: Path) {
        val manager = StorageManagerImpl(directory)
        manager.storage.update { it.copy(tab = Tab.Projects, displayAvailableTools = false) }
        manager.setToolFreshness("editor", launched = false, Freshness.Explored)

        val storage = StorageManagerImpl(directory).storage.value
        assertEquals(Tab.Projects, storage.tab)
        assertEquals(false, storage.displayAvailableTools)
        assertEquals(mapOf("editor" to Freshness.Explored), storage.toolFreshness)
    }
}
