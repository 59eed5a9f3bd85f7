/*
 * Runs the first-start onboarding wizard and its three step screens. The current step comes from
 * the onboarding manager's flow and is clamped to the step list. Step changes are saved back
 * through SaveStepAction, and finishing runs FinishOnboardingAction. The statistics opt-in is held
 * in one remembered state: the agreement step's checkbox edits it, and AcceptAgreementAction reads
 * it on accept. The language and theme pickers write straight into the settings flow, so the
 * displayed choices follow the stored settings.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOnboardingManager
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.EuaText
import compose.components.Wizard
import compose.components.WizardAction
import compose.components.WizardHeader
import compose.components.WizardScope
import compose.components.WizardSelect
import compose.components.WizardStepItem

import jewel.Checkbox
import jewel.DropdownItem
import jewel.Label
import jewel.unit

import kotlinx.coroutines.flow.update

import navigation.LocalNavigator

import unnamed.FeatureColor

/**
 * The secondary text of a theme item in the onboarding's configuration step.
 */
internal val ThemeItemSecondaryTextColor = FeatureColor(Color(4286611584), Color(4288190617))

/**
 * The technical onboarding of the first start: welcome, configuration (language, theme) and the end user agreement
 * with the statistics opt-in. The step reached is kept by the onboarding manager; the last step leads to the main
 * screen, declining the agreement quits.
 */
@Composable
fun Onboarding() {
    val onboardingManager = LocalOnboardingManager.current
    val endUserAgreementManager = LocalEndUserAgreementManager.current
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val navigator = LocalNavigator.current
    val window = LocalApplicationWindow.current
    val i18n = LocalI18n.current
    val coroutineScope = rememberCoroutineScope()

    // Collecting the step flow recomposes the wizard whenever the manager moves to another step.
    val currentStep = onboardingManager.currentTechnicalStep.collectAsState()
    // The opt-in is seeded once from the saved statistics setting; later changes to the settings
    // do not reset it while this screen stays in composition.
    val allowStatsState = remember { mutableStateOf(settingsManager.settings.value.statistics.enabled) }

    // The list and its action objects are rebuilt on every recomposition; the step order fixes the
    // indices that the manager stores.
    val steps = listOf(
        WizardStepItem(
            backButton = null,
            skipButton = null,
            continueButton = WizardAction(i18n.tr("Start"), OnboardingStartAction),
            content = { ComposableSingletonsOnboardingKt.welcomeStep(this) }
        ),
        WizardStepItem(
            backButton = WizardAction(i18n.tr("Back")),
            skipButton = null,
            continueButton = WizardAction(i18n.tr("Continue")),
            content = { ComposableSingletonsOnboardingKt.configureStep(this) }
        ),
        WizardStepItem(
            backButton = WizardAction(i18n.tr("Back")),
            skipButton = WizardAction(
                i18n.tr("Decline and quit"),
                DeclineAndQuitAction(window, coroutineScope, statisticsManager)
            ),
            continueButton = WizardAction(
                i18n.tr("Accept"),
                AcceptAgreementAction(endUserAgreementManager, settingsManager, allowStatsState)
            ),
            content = { EndUserAgreementStepContent(allowStatsState).invoke(this) }
        ),
    )

    Wizard(
        steps = steps,
        currentStepIndex = currentStep.value.coerceIn(0, steps.size - 1),
        onStepChanged = SaveStepAction(onboardingManager),
        onFinished = FinishOnboardingAction(onboardingManager, navigator),
    )
}

/**
 * The first onboarding step: a greeting and the pager's illustration.
 */
@Composable
fun WelcomeStep(scope: WizardScope) {
    val i18n = LocalI18n.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Vertical gaps scale through the wizard scope's ratio, so the spacing follows the
        // wizard's height.
        Spacer(Modifier.height(scope.withVerticalRatio(40).dp))
        WizardHeader(i18n.tr("Welcome"))
        Spacer(Modifier.height(scope.withVerticalRatio(24).dp))
        ComposableSingletonsOnboardingKt.welcomeIllustration()
    }
}

/**
 * The configuration step: the language and the theme of the application.
 */
@Composable
fun Configure(scope: WizardScope) {
    val settingsManager = LocalSettingsManager.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current
    val settings = settingsManager.settings.collectAsState()

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        WizardHeader(i18n.tr("Configure"), Modifier.fillMaxWidth())
        Spacer(Modifier.height(scope.withVerticalRatio(24).dp))

        Label(i18n.tr("Language"))
        Spacer(Modifier.height(1.unit))
        // Every UILanguage is offered. The selection comes from the collected settings, so it
        // changes once the handler's update lands. A new handler is created on each recomposition.
        WizardSelect(
            items = UILanguage.values().map { language -> DropdownItem(language) { Label(language.title) } },
            selectedValue = settings.value.ui.language,
            onSelectedChange = LanguageChangeHandler(statisticsManager, settingsManager),
        )

        Spacer(Modifier.height(scope.withVerticalRatio(16).dp))

        Label(i18n.tr("Theme"))
        Spacer(Modifier.height(1.unit))
        // Theme names are passed to the translator as keys, so the labels follow the interface
        // language.
        WizardSelect(
            items = Theme.values().map { theme -> DropdownItem(theme) { Label(i18n.tr(theme.name)) } },
            selectedValue = settings.value.ui.theme,
            onSelectedChange = { theme ->
                settingsManager.settings.update { it.copy(ui = it.ui.copy(theme = theme)) }
            },
        )
    }
}

/**
 * The agreement step: the agreement's text and the statistics opt-in; accepting is the step's continue button.
 */
@Composable
fun EndUserAgreementStep(scope: WizardScope, allowStats: Boolean, onAllowStatsChange: (Boolean) -> Unit) {
    val i18n = LocalI18n.current
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The agreement text takes all the height left by the weight, which keeps the checkbox at
        // the bottom of the column.
        EuaText(Modifier.weight(1f))
        Spacer(Modifier.height(scope.withVerticalRatio(16).dp))
        Checkbox(
            i18n.tr("Send anonymous usage statistics"),
            allowStats,
            onAllowStatsChange,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Reads the opt-in flag; a read inside composition subscribes the caller to later changes.
 */
internal fun allowStatsValue(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing the flag recomposes its readers, such as the agreement step's checkbox.
 */
internal fun setAllowStatsValue(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
