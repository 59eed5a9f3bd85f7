package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.withApplicationManager
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ProjectsManagerImplTest {
    @Test
    fun `a tool launched on a project records the start and the project is listed, until it is hidden`(
        @TempDir directory: Path,
    ) = withApplicationManager(directory) { manager, settingsManager ->
        manager.installApplication("editor", "121.3")
        val project = Files.createDirectory(directory.resolve("my-project"))
        manager.launch("editor", project.toString())

        // the launcher records the start, then the project
        val recent = directory.resolve("apps/editor/recent-projects.txt")
        withTimeout(5_000) { while (!Files.exists(recent) || Files.readAllLines(recent).isEmpty()) delay(50) }
        assertTrue("editor 121.3 $project" in Files.readAllLines(directory.resolve("apps/editor/launches.log")))
        val projectsManager = ProjectsManagerImpl(manager, settingsManager)
        projectsManager.refresh()
        val entry = projectsManager.projects.value.single()
        assertEquals("my-project", entry.project.name)
        assertEquals("editor", entry.openItems.single { it.key == entry.defaultOpenItemKey }.applicationType)

        settingsManager.hideProject(entry)
        withTimeout(5_000) { projectsManager.projects.first { it.isEmpty() } }
        projectsManager.cancel()
    }
}
