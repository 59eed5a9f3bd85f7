/*
 * Checks that OnboardingManagerImpl keeps its progress on disk. Every assertion reads through a
 * fresh manager on the same directory, so only stored state counts. Step 1 does not finish the
 * technical onboarding; saving TECHNICAL_STEP_COUNT does. reset returns the step, the finished
 * flag and the processed informational steps to zero, false and empty.
 */
package com.jetbrains.toolbox.manager

import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class OnboardingManagerImplTest {
    @Test
    fun `the step and the finished onboarding persist and reset clears them`(@TempDir directory: Path) {
        val manager = OnboardingManagerImpl(directory)
        manager.saveCurrentTechnicalStep(1)
        assertEquals(1, OnboardingManagerImpl(directory).currentTechnicalStep.value)
        assertFalse(OnboardingManagerImpl(directory).technicalOnboardingFinished.value)

        manager.saveCurrentTechnicalStep(OnboardingManager.TECHNICAL_STEP_COUNT)
        manager.saveProcessedInformationalStep(InformationalOnboardingSteps.AvailableTools)
        val reopened = OnboardingManagerImpl(directory)
        assertTrue(reopened.technicalOnboardingFinished.value)
        // Processed informational steps are kept by their id, not by the enum value.
        assertEquals(setOf(InformationalOnboardingSteps.AvailableTools.id), reopened.processedInformationalSteps.value)

        reopened.reset()
        val afterReset = OnboardingManagerImpl(directory)
        assertFalse(afterReset.technicalOnboardingFinished.value)
        assertEquals(0, afterReset.currentTechnicalStep.value)
        assertEquals(emptySet<String>(), afterReset.processedInformationalSteps.value)
    }
}
