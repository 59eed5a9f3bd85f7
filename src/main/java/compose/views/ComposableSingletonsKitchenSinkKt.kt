/*
 * Holds each kitchen-sink row as a composable lambda, created once in a singleton object. It also
 * holds shared pieces that are not rows: a help icon that takes a Modifier, a settings icon, five
 * tab texts and two callout parts. Most row lambdas hand their RowScope receiver to a composable,
 * while some reuse another object's content lambda as it is. The rows list sets the screen order,
 * so reordering it reorders the rows.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The rows of the kitchen sink, in the order the screen shows them, and the pieces the rows share
 * (tab contents, tag replacements, callout parts).
 */
internal object ComposableSingletonsKitchenSinkKt {
    /**
     * Wrappers like this one pass their RowScope receiver on as the argument, so the called
     * composable gets the same row scope.
     */
    val lambda2: @Composable RowScope.() -> Unit = { KitchenSinkAvatar.invoke(this) }
    val lambda3: @Composable RowScope.() -> Unit = { KitchenSink23(this) }
    /**
     * There is no wrapper here: the field holds the very lambda stored in
     * KitchenSinkDisabledButton.content, so changing that content changes this row.
     */
    val lambda4: @Composable RowScope.() -> Unit = KitchenSinkDisabledButton.content
    val lambda5: @Composable RowScope.() -> Unit = { KitchenSinkPrimaryButton(this) }
    val lambda6: @Composable RowScope.() -> Unit = { KitchenSinkDangerButton(this) }
    val lambda7: @Composable RowScope.() -> Unit = { KitchenSinkButton46(this) }
    val lambda8: @Composable RowScope.() -> Unit = { KitchenSinkButton47(this) }
    val lambda9: @Composable RowScope.() -> Unit = { KitchenSinkTextButton(this) }
    val lambda10: @Composable RowScope.() -> Unit = { KitchenSinkDisabledPrimaryButton(this) }
    /**
     * The receiver is dropped here, and KitchenSinkRowContent3 is called with no arguments.
     */
    val lambda11: @Composable RowScope.() -> Unit = { KitchenSinkRowContent3() }
    val lambda12: @Composable RowScope.() -> Unit = KitchenSinkDisabledDangerTextButton.content
    val lambda13: @Composable RowScope.() -> Unit = { KitchenSinkLinkButton5(this) }
    val lambda14: @Composable RowScope.() -> Unit = { KitchenSink6(this) }
    val lambda15: @Composable RowScope.() -> Unit = { KitchenSink7(this) }
    val lambda16: @Composable RowScope.() -> Unit = { KitchenSinkThemeToggle(this) }
    val lambda17: @Composable RowScope.() -> Unit = { KitchenSinkIconGrid.invoke(this) }
    /**
     * Takes a Modifier instead of a row receiver, and is not one of the rows.
     */
    val helpIcon: @Composable (Modifier) -> Unit = { KitchenSinkHelpIcon(it) }
    val lambda23: @Composable RowScope.() -> Unit = { KitchenSinkTaggedText(this) }
    val lambda25: @Composable RowScope.() -> Unit = { KitchenSinkRadioGroup(this) }
    val lambda26: @Composable RowScope.() -> Unit = { KitchenSinkProgressIndicators(this) }
    val lambda27: @Composable RowScope.() -> Unit = { KitchenSinkLabelledInput.invoke(this) }
    val lambda28: @Composable RowScope.() -> Unit = { KitchenSinkHintInput(this) }
    val lambda29: @Composable RowScope.() -> Unit = { KitchenSinkErrorInput(this) }
    val lambda30: @Composable RowScope.() -> Unit = { KitchenSinkDisabledInput(this) }
    val lambda31: @Composable RowScope.() -> Unit = { KitchenSinkMultilineInput(this) }
    val settingsIcon: @Composable () -> Unit = { KitchenSinkSettingsIcon() }
    val lambda33: @Composable RowScope.() -> Unit = { KitchenSinkSelectAndDropdown(this) }
    val lambda34: @Composable RowScope.() -> Unit = { KitchenSinkAgreementLink() }
    /**
     * The five tab texts take no receiver, and none of them appears in rows.
     */
    val firstTabText: @Composable () -> Unit = { KitchenSinkFirstTabText() }
    val secondTabText: @Composable () -> Unit = { KitchenSinkSecondTabText() }
    val thirdTabText: @Composable () -> Unit = { KitchenSinkThirdTabText() }
    val fourthTabText: @Composable () -> Unit = { KitchenSinkFourthTabText() }
    val fifthTabText: @Composable () -> Unit = { KitchenSinkFifthTabText() }
    val lambda40: @Composable RowScope.() -> Unit = KitchenSinkTabSwitch.content
    /**
     * Calls invoke with KitchenSinkWizardPager itself as the receiver, so this row's RowScope is
     * not passed on.
     */
    val lambda42: @Composable RowScope.() -> Unit = { with(KitchenSinkWizardPager) { invoke() } }
    /**
     * The callout headline and text are not rows; of the callout pieces, only lambda46, taken from
     * KitchenSinkCallouts, is in the list.
     */
    val calloutHeadline: @Composable RowScope.() -> Unit = KitchenSinkCalloutHeadline.content
    val calloutText: @Composable () -> Unit = KitchenSinkCalloutText.content
    val lambda46: @Composable RowScope.() -> Unit = KitchenSinkCallouts.content
    val lambda47: @Composable RowScope.() -> Unit = KitchenSinkOnboardingLink.content
    /**
     * After this last named row, rows appends kitchenSinkRowContent and an inline pager lambda, so
     * those two end the screen.
     */
    val lambda48: @Composable RowScope.() -> Unit = { KitchenSinkSettingsFieldLinks(this) }

    /** The rows of the screen, top to bottom. */
    val rows: List<@Composable RowScope.() -> Unit> = listOf(
        lambda2, lambda3, lambda4, lambda5, lambda6, lambda7, lambda8, lambda9, lambda10, lambda11, lambda12,
        lambda13, lambda14, lambda15, lambda16, lambda17, lambda23, lambda25, lambda26, lambda27, lambda28,
        lambda29, lambda30, lambda31, lambda33, lambda34, lambda40, lambda42, lambda46, lambda47, lambda48,
        kitchenSinkRowContent, { KitchenSinkPagerRowContent() },
    )
}
