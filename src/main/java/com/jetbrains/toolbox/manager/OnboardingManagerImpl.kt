/*
 * Persists onboarding progress as a small OnboardingState and derives every published flow from
 * it. Each change goes through change, which replaces the stored state and then calls publish.
 * publish recomputes all flows from the stored state plus the in-memory registeredSteps, so the
 * flows never drift from what is saved. Registering a hint touches only memory, and all mutating
 * paths are synchronized on the instance.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.PersistentStateFlow
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.manager.OnboardingManager.Companion.TECHNICAL_STEP_COUNT
import java.nio.file.Path
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable

/**
 * The onboarding, kept in [ONBOARDING_FILE] in [dataDirectory]. The hints registered as waiting are known only while
 * the application runs; the hints the user has seen are kept.
 */
class OnboardingManagerImpl(
    dataDirectory: Path = StandardPaths.appLocalDataPath,
) : OnboardingManager {
    private val state =
        PersistentStateFlow(dataDirectory.resolve(ONBOARDING_FILE), OnboardingState.serializer()) { OnboardingState() }

    /** The hints registered while the application runs, in the order they were registered. */
    private val registeredSteps = LinkedHashSet<InformationalOnboardingSteps>()

    private val technicalFinished = MutableStateFlow(false)
    private val technicalStep = MutableStateFlow(0)
    private val informationalFinished = MutableStateFlow(false)
    private val processedSteps = MutableStateFlow<Set<String>>(emptySet())
    private val unprocessedSteps = MutableStateFlow<List<InformationalOnboardingSteps>>(emptyList())

    override val technicalOnboardingFinished: StateFlow<Boolean> = technicalFinished.asStateFlow()

    override val currentTechnicalStep: StateFlow<Int> = technicalStep.asStateFlow()

    override val informationalOnboardingFinished: StateFlow<Boolean> = informationalFinished.asStateFlow()

    override val processedInformationalSteps: StateFlow<Set<String>> = processedSteps.asStateFlow()

    override val unprocessedInformationalSteps: StateFlow<List<InformationalOnboardingSteps>> =
        unprocessedSteps.asStateFlow()

    init {
        // Runs after the flows above are initialized and replaces their placeholder values with
        // the stored progress.
        publish()
    }

    override fun saveCurrentTechnicalStep(step: Int) = change { it.copy(currentTechnicalStep = step) }

    override fun saveProcessedInformationalStep(step: InformationalOnboardingSteps) =
        change { it.copy(processedInformationalSteps = it.processedInformationalSteps + step.id) }

    @Synchronized
    override fun registerUnprocessedInformationalStep(step: InformationalOnboardingSteps) {
        // add returns false for a hint already registered, so a duplicate neither moves it in the
        // order nor republishes.
        if (registeredSteps.add(step)) publish()
    }

    /**
     * Clears the stored progress but keeps registeredSteps, so every registered hint is waiting
     * again after a reset.
     */
    override fun reset() = change { OnboardingState() }

    @Synchronized
    private fun change(transform: (OnboardingState) -> OnboardingState) {
        state.value = transform(state.value)
        publish()
    }

    @Synchronized
    private fun publish() {
        val current = state.value
        technicalStep.value = current.currentTechnicalStep
        // With TECHNICAL_STEP_COUNT at 3, saving step 2 leaves it unfinished and saving step 3
        // finishes it; any higher step also counts as finished.
        technicalFinished.value = current.currentTechnicalStep >= TECHNICAL_STEP_COUNT
        processedSteps.value = current.processedInformationalSteps
        informationalFinished.value =
            InformationalOnboardingSteps.entries.all { it.id in current.processedInformationalSteps }
        // Keeps registration order; a seen hint is filtered out but stays registered, which is why
        // a reset brings it back.
        unprocessedSteps.value = registeredSteps.filter { it.id !in current.processedInformationalSteps }
    }

    @Serializable
    private data class OnboardingState(
        val currentTechnicalStep: Int = 0,
        /** The ids of the hints the user has seen. */
        val processedInformationalSteps: Set<String> = emptySet(),
    )

    companion object {
        const val ONBOARDING_FILE = "onboarding.json"
    }
}
