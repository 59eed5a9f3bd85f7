/*
 * Builds an onboarding wizard in Compose: Wizard takes the step index from its caller and shows a
 * navigator row, the current step's content with a crossfade, a continue button and a pager.
 * Navigation runs through one remembered WizardScope object. Its goBack and goForward read the
 * latest index and report through onStepChanged or onFinished, so the caller must pass the new
 * index back before the view moves. A WizardAction's onClick, when present, replaces the default
 * scope navigation, and a missing buttonText falls back to a translated entry from a string table
 * decoded when the file is initialized.
 */
package compose.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import components.layout.ViewTopSpacer
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import compose.components.layout.Zebra
import compose.jewel.BoxWithHotkey
import compose.navigation.NavigateBack
import jewel.Button
import jewel.DropdownItem
import jewel.IconButton
import jewel.NoIndication
import jewel.Select
import jewel.icons.Icon
import jewel.icons.icon.Expand
import jewel.unit
import unnamed.BORDER_COLOR
import unnamed.DIVIDER_COLOR

// Encrypted string table, decoded when the file is initialized.
private val strings: Array<String> = run {
    // The table has 36 slots, and indexes 21, 22 and 33 are read below as fallback labels. In
    // data, each chunk is preceded by one char whose code gives the chunk's length.
    val table = Array(36) { "" }
    var index = 0
    var data = ""
    var length = data.length
    // The first chunk's length comes from a fixed char code. Position starts at -1 because the
    // loop increments it before reading a chunk, which also steps past each length char.
    var chunkLength = 'J'.code
    var position = -1
    var key = 22
    var lastPart = false
    if (data.isEmpty()) return@run table
    while (true) {
        position++
        table[index++] = decodeChars(key, prepareChars(data.substring(position, position + chunkLength)))
        // After a chunk, if data remains, the char at position holds the next chunk's length, and
        // the next pass's increment skips over it.
        position += chunkLength
        if (position < length) {
            chunkLength = data[position].code
            continue
        }
        if (lastPart) {
            break
        }
        // The second pass resets data, length, chunk length and key, then sets lastPart so the
        // loop breaks once this data is used up. The index keeps counting from the first pass, so
        // both passes together must not produce more than 36 entries.
        data = ""
        length = data.length
        chunkLength = '\u001c'.code
        position = -1
        key = 46
        lastPart = true
    }
    table
}

/**
 * Top and bottom paddings are scaled by the window ratio in Wizard, while the horizontal padding
 * is used unscaled.
 */
val DefaultWizardTopPadding = 3.unit
val DefaultWizardBottomPadding = 4.unit
val DefaultWizardHorizontalPadding = 5.unit
internal val DefaultWizardNavigatorHeight = 2.5.unit

/**
 * Reference height for the vertical ratio. The ratio is 1.0 when the window height equals this
 * value or when no window or size is available.
 */
private const val INITIAL_HEIGHT = 700

/**
 * Container implementing the onboarding wizard with specific margins and
 * vertical spacing scaled to the height of the application window.
 *
 * Exposes onStepChanged function used to adjust step index and the [currentStepIndex]
 * shown by the pager. When [gradual] is set to `true`, the pager marks every step up to
 * the current one, otherwise only the current step is marked and the others are clickable.
 * When [onFinished] is called, the [currentStepIndex] is passed so that it can be
 * used to launch proper action based on current step.
 */
@Composable
fun Wizard(
    steps: List<WizardStepItem>,
    currentStepIndex: Int,
    onStepChanged: (Int) -> Unit,
    onFinished: (Int) -> Unit,
    modifier: Modifier = Modifier,
    gradual: Boolean = true
) {

    val appWindow = LocalApplicationWindow.current
    val i18n = LocalI18n.current
    // rememberUpdatedState lets the remembered scope below read the current index rather than the
    // one captured at first composition.
    val rememberedCurrentStepIndex by rememberUpdatedState(currentStepIndex)

    // remember has no keys, so the scope is built once per call site. The verticalRatio, steps,
    // onStepChanged and onFinished it captures at first composition stay fixed, and only the index
    // is refreshed.
    val scope = remember {
        object : WizardScope {
            /**
             * A window 1050 high gives 1050 / 700 = 1.5, so withVerticalRatio(8) returns 12. The
             * ratio is read once and does not follow later resizes.
             */
            private val verticalRatio = if (appWindow.window == null) {
                INITIAL_HEIGHT
            } else {
                appWindow.window!!.size?.height ?: INITIAL_HEIGHT
            }.toFloat() / INITIAL_HEIGHT

            override fun withVerticalRatio(height: Int): Float {
                return height * verticalRatio
            }

            /**
             * The index is clamped at 0, so on the first step goBack calls onStepChanged(0)
             * instead of passing -1.
             */
            override fun goBack() {
                onStepChanged((rememberedCurrentStepIndex - 1).coerceAtLeast(0))
            }

            override fun goForward() {
                // On the last step goForward finishes instead of advancing: with 3 steps at index
                // 2 it calls onFinished(2). Otherwise it passes index + 1, clamped to the last
                // index.
                if (rememberedCurrentStepIndex == steps.size - 1) {
                    onFinished(rememberedCurrentStepIndex)
                } else {
                    onStepChanged((rememberedCurrentStepIndex + 1).coerceAtMost(steps.size - 1))
                }
            }
        }
    }

    // with(scope) brings withVerticalRatio into reach for the spacing below.
    with(scope) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ViewTopSpacer(MaterialTheme.colors.background)
            // Top and bottom padding values are truncated to Int before scaling, so any fractional
            // dp is dropped before the ratio is applied.
            Column(
                modifier = Modifier
                    .padding(
                        start = DefaultWizardHorizontalPadding,
                        top = withVerticalRatio(DefaultWizardTopPadding.value.toInt()).dp,
                        end = DefaultWizardHorizontalPadding,
                        bottom = withVerticalRatio(DefaultWizardBottomPadding.value.toInt()).dp
                    )
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // currentStepIndex must be a valid index into steps. An empty list or an
                // out-of-range index throws here.
                val step = steps[currentStepIndex]
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {

                    // The navigator shows when either button is set. Otherwise a spacer of 80.dp
                    // minus the horizontal padding fades in to fill the header area in its place.
                    val areButtonsVisible = step.backButton != null || step.skipButton != null
                    FadeInOut(areButtonsVisible) {
                        WizardNavigator(
                            step.backButton, step.skipButton
                        )
                    }

                    FadeInOut(!areButtonsVisible) {
                        Spacer(
                            modifier = Modifier.height(
                                80.dp - DefaultWizardHorizontalPadding
                            )
                        )
                    }
                }


                Spacer(Modifier.height(withVerticalRatio(8).dp))
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Crossfade keys on the index, so the outgoing step's content is still drawn
                    // during the fade. Each step's content gets the scope so it can call goForward
                    // or goBack itself.
                    Crossfade(
                        targetState = currentStepIndex,
                        animationSpec = defaultTween()
                    ) {
                        steps[it].content(scope)
                    }
                }

                Spacer(Modifier.height(withVerticalRatio(28).dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The continue button always exists. Its text defaults to the translation of
                    // strings[33], and its click defaults to goForward, so on the last step it
                    // triggers onFinished.
                    val buttonText = step.continueButton.buttonText
                        ?: i18n.tr(strings[33])
                    val handleClick: WizardScope.() -> Unit = step.continueButton.onClick
                        ?: { goForward() }
                    WizardButton(
                        text = buttonText,
                        onClick = {
                            handleClick(scope)
                        }
                    )
                    Spacer(Modifier.height(withVerticalRatio(26).dp))
                    // The pager receives onStepChanged directly, so clicking a dot jumps without
                    // going through goForward and never calls onFinished.
                    WizardPager(currentStepIndex, steps.size, gradual, onStepChanged)
                }
            }
        }
    }
}

/**
 * Implementation of the header used in the onboarding wizard. It is
 * a [Text] with a centered alignment in a resized h1 style.
 */
@Composable
fun WizardHeader(
    text: String,
    modifier: Modifier = Modifier
) {
    // The h1 style keeps its other attributes, but its font size is replaced by 25sp, with a 30sp
    // line height.
    Text(
        text,
        modifier = modifier,
        textAlign = TextAlign.Center,
        lineHeight = 30.sp,
        style = MaterialTheme.typography.h1.copy(fontSize = 25.sp)
    )
}

@Composable
fun WizardButton(
    text: String,
    onClick: () -> Unit,
    primary: Boolean = true
) {
    // The button is at least 4 units high with 5 units of horizontal padding, and primary is
    // passed through unchanged.
    Button(
        text, onClick, minHeight = 4.unit, contentPadding = PaddingValues(horizontal = 5.unit),
        primary = primary
    )
}

@Composable
fun <T> WizardSelect(
    items: List<DropdownItem<T>>,
    selectedValue: T,
    onSelectedChange: (T) -> Unit,
) {
    // Each item keeps its value, but its content is wrapped in a Row with a minimum height and
    // weight(1f), and is called with that Row as receiver.
    val normalizedItems = items.map { item ->
        DropdownItem(
            item.value,
            content = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                    modifier = Modifier
                        .heightIn(min = 2.25.unit)
                        .weight(1f)
                ) {
                    item.content(this)
                }
            }
        )
    }

    // The dropdown menu is 440.dp wide minus the horizontal wizard padding on both sides.
    Select(
        normalizedItems,
        selectedValue,
        onSelectedChange = onSelectedChange,
        modifier = Modifier
            .border(1.dp, BORDER_COLOR.current, RoundedCornerShape(0.5.unit))
            .padding(1.5.unit),
        dropdownMenuModifier = Modifier.width(440.dp - DefaultWizardHorizontalPadding * 2)
    )
}

/**
 * Default component that navigates within the onboarding wizard. It lays out
 * two optionally-visible buttons, properly aligned on two sides of the parent:
 * the back button is an icon bound to the back navigation hotkey, the skip button is a link.
 */
@Composable
fun WizardScope.WizardNavigator(
    backButton: WizardAction? = null,
    skipButton: WizardAction? = null,
) {

    val i18n = LocalI18n.current
    Row(
        modifier = Modifier
            .heightIn(
                min = DefaultWizardNavigatorHeight,
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both boxes are emitted even when empty, so SpaceBetween keeps the skip link at the far
        // end when there is no back button.
        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            backButton?.let {
                // The back label defaults to the translation of strings[21], and a missing onClick
                // defaults to goBack.
                val backButtonText = it.buttonText
                    ?: i18n.tr(strings[21])
                val handleClick: WizardScope.() -> Unit = it.onClick
                    ?: { goBack() }
                // BoxWithHotkey binds the NavigateBack hotkey to the same handler that the icon
                // click runs.
                BoxWithHotkey(NavigateBack, backButtonText, {
                    handleClick(this@WizardNavigator)
                }) {
                    // The Expand icon is rotated 180 degrees and sized to the navigator height.
                    IconButton(
                        Icon.Expand,
                        size = DefaultWizardNavigatorHeight,
                        contentDescription = backButtonText,
                        onClick = { handleClick(this@WizardNavigator) },
                        modifier = Modifier.rotate(180f)
                    )
                }
            }
        }

        Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
            skipButton?.let {
                // The skip label defaults to the translation of strings[22], and the click
                // defaults to goForward, so skipping on the last step calls onFinished.
                val skipButtonText = it.buttonText
                    ?: i18n.tr(strings[22])
                val handleClick: WizardScope.() -> Unit = it.onClick
                    ?: { goForward() }
                LinkButton(
                    skipButtonText,
                    onClick = { handleClick(this@WizardNavigator) },
                    style = MaterialTheme.typography.body1
                )
            }
        }
    }
}

/**
 * Default onboarding wizard pager component that lays out one [WizardPagerStep]
 * per step inside a [Zebra].
 */
@Composable
fun WizardPager(
    selectedIndex: Int,
    count: Int,
    gradual: Boolean = true,
    onClick: ((Int) -> Unit)? = null
) {
    Zebra(1.unit, isVertical = false) {
        for (index in 0 until count) {
            // In gradual mode, every dot up to and including the selected one is marked and
            // nothing is clickable. With selectedIndex 1 and count 4, dots 0 and 1 are marked.
            if (gradual) {
                WizardPagerStep(index <= selectedIndex)
            } else {
                val selected = index == selectedIndex
                val hoverModifier = Modifier.pointerHoverIcon(
                    if (selected) PointerIcon.Default else PointerIcon.Hand
                )
                val interactionSource = remember { MutableInteractionSource() }
                // A click on the current dot is ignored, and other dots call onClick(index) when
                // it is non-null. The keys rebuild the lambda when the selection or callback
                // changes.
                val handleClick = remember(index, selectedIndex, onClick) {
                    { if (index != selectedIndex) onClick?.invoke(index) }
                }
                WizardPagerStep(
                    selected,
                    hoverModifier.clickable(
                        interactionSource,
                        NoIndication,
                        onClick = handleClick
                    )
                )
            }
        }
    }
}

/**
 * Default pager item used to indicate progress within the onboarding wizard.
 * Uses [Surface] with a circle shape with color based on its state (selected, unselected).
 * Transition between states of this component is animated with [defaultTween] animation spec.
 */
@Composable
fun WizardPagerStep(
    selected: Boolean,
    modifier: Modifier = Modifier,
    circleModifier: Modifier = Modifier
) {
    // Selected dots use the primary color and others use the divider color, and
    // animateColorAsState animates each change.
    val color = if (selected) {
        MaterialTheme.colors.primary
    } else {
        DIVIDER_COLOR.current
    }
    val circleColor by animateColorAsState(color, animationSpec = defaultTween())
    // A 0.75-unit circle is centered in a 1-unit box. CornerSize at 50 percent turns the small
    // shape into a circle.
    Box(modifier = modifier.size(1.unit), contentAlignment = Alignment.Center) {
        Surface(
            modifier = circleModifier.size(
                0.75.unit
            ),
            shape = MaterialTheme.shapes.small.copy(
                CornerSize(percent = 50)
            ),
            color = circleColor
        ) { /*No-Ops*/ }
    }
}

/**
 * A chunk shorter than two chars gets an extra XOR on its first char with a fixed value before
 * decodeChars. Longer chunks pass through unchanged.
 */
private fun prepareChars(value: String): CharArray {
    val chars = value.toCharArray()
    if (chars.size < 2) {
        chars[0] = (chars[0].code xor 0xd).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask repeats every 7 positions, so i = 8 uses the same mask as i = 1. Each char is
        // XORed with key xor mask, and the result is interned.
        val mask = when (i % 7) {
            0 -> 121
            1 -> 83
            2 -> 61
            3 -> 116
            4 -> 108
            5 -> 117
            else -> 13
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
