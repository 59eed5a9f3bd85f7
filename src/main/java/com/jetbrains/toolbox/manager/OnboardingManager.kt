/*
 * Declares onboarding progress in two parts. The technical part is a numbered step that counts as
 * finished once it reaches TECHNICAL_STEP_COUNT. The informational part is a set of hints
 * identified by string id and grouped by the screen context where they appear. All progress is
 * exposed as StateFlows so the interface can follow it.
 */
package com.jetbrains.toolbox.manager

import kotlinx.coroutines.flow.StateFlow

/**
 * The onboarding: the steps of the first start (technical) and the hints shown the first time a screen opens
 * (informational).
 */
interface OnboardingManager {
    /** True once a step of [TECHNICAL_STEP_COUNT] or more was saved. */
    val technicalOnboardingFinished: StateFlow<Boolean>

    /** The technical step the user reached; the onboarding resumes there. */
    val currentTechnicalStep: StateFlow<Int>

    /** Saves the technical step the user is on; the step after the last one finishes the technical onboarding. */
    fun saveCurrentTechnicalStep(step: Int)

    /**
     * True once every informational hint has been marked as seen.
     */
    val informationalOnboardingFinished: StateFlow<Boolean>

    /** The ids of the hints the user has seen. */
    val processedInformationalSteps: StateFlow<Set<String>>

    /** The hints waiting to be shown, in the order they were registered. */
    val unprocessedInformationalSteps: StateFlow<List<InformationalOnboardingSteps>>

    /**
     * Marks the hint as seen by its id, which also removes it from the waiting list.
     */
    fun saveProcessedInformationalStep(step: InformationalOnboardingSteps)

    /**
     * Marks a hint as waiting to be shown; registering a hint that is already registered changes
     * nothing.
     */
    fun registerUnprocessedInformationalStep(step: InformationalOnboardingSteps)

    /** Starts the onboarding over. */
    fun reset()

    companion object {
        /** The technical steps: welcome, configuration, end user agreement. */
        const val TECHNICAL_STEP_COUNT: Int = 3
    }
}

/**
 * Where an informational hint shows; one hint at a time shows per context.
 */
enum class InformationalOnboardingContext {
    Tools,
    Projects,
}

/**
 * The informational hints.
 */
enum class InformationalOnboardingSteps(val id: String, val context: InformationalOnboardingContext) {
    /**
     * The id is what gets stored, so changing an id makes an already-seen hint count as unseen
     * again.
     */
    AvailableTools("available-tools", InformationalOnboardingContext.Tools),
    FirstIDEInstalled("first-ide-installed", InformationalOnboardingContext.Tools),
    ProjectsDetected("projects-detected", InformationalOnboardingContext.Projects),
}
