/*
 * Lays out the standard screen: a header with a drag strip, back link and title, a body that may
 * scroll, and an optional animated footer below a divider. View stacks these in a column and
 * weights the body so it takes the remaining height and pushes the footer to the bottom. The
 * header reads the navigator and settings from composition locals. The drag strip hooks mouse
 * presses into a DragHandler on the window.
 */
package components.layout

import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalSettingsManager

import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultEnterTransition
import compose.components.decorations.defaultExitTransition
import compose.components.decorations.defaultTween
import compose.components.decorations.focusableOnClick
import compose.jewel.BoxWithHotkey
import compose.navigation.NavigateBack

import jewel.JewelTheme
import jewel.unit

import navigation.LocalNavigator
import navigation.getBackLabel

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.APP_VERTICAL_PADDING
import unnamed.DIVIDER_COLOR
import unnamed.HEADER_BACKGROUND

/**
 * Content and footer start with the same horizontal and vertical insets.
 */
val defaultViewContentPaddings = PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)

val defaultViewFooterPaddings = PaddingValues(APP_HORIZONTAL_PADDING, APP_VERTICAL_PADDING)

/**
 * No horizontal inset, and 2.5 units above and below the divider.
 */
val ViewDelimiterDefaultPadding = PaddingValues(0.unit, 2.5.unit)

/**
 * footerModifier gets footerPaddings added, footerVisible and onFooterAnimationEnd drive
 * ViewFooter's animation, and contentScrollable picks ViewBody's branch.
 */
@Composable
fun View(
    footerModifier: Modifier = Modifier,
    footerVisible: Boolean = true,
    footerPaddings: PaddingValues = defaultViewFooterPaddings,
    // passing "null" will disable Footer slot
    footerContent: (@Composable () -> Unit)? = null,
    onFooterAnimationEnd: ((startValue: Boolean) -> Unit)? = null,
    contentPaddings: PaddingValues = defaultViewContentPaddings,
    contentScrollable: Boolean = true,
    content: @Composable () -> Unit
) {
    Column(Modifier.focusableOnClick()) {
        ViewHeader()
        ViewBody(
            contentPaddings,
            modifier = Modifier.weight(1f), // this is required to make this column elastic and footer positioned at the bottom
            contentScrollable = contentScrollable,
            content = content
        )

        // When footerContent is null, no footer, divider or animation is composed at all;
        // footerVisible only hides an existing footer.
        footerContent?.let {
            ViewFooter(
                modifier = footerModifier.padding(footerPaddings),
                visible = footerVisible,
                onAnimationEnd = onFooterAnimationEnd,
                content = it
            )
        }
    }
}

/**Draws the strip above the header.
In window mode on systems other than Linux the strip can be dragged to move the window. */
@Composable
fun ViewTopSpacer(
    color: Color = HEADER_BACKGROUND,
) {
    // Collected as state, so toggling window mode recomposes the strip into or out of a drag area.
    val settings by LocalSettingsManager.current.settings.collectAsState()
    val modifier = Modifier
        .background(color)
        .height(APP_VERTICAL_PADDING)
        .fillMaxWidth()

    // Example: in window mode on a non-Linux system the strip is a drag area; in popup mode, or on
    // Linux, it is a plain spacer of the same size and color.
    if (settings.ui.windowMode && !OS.isLinux())
        WindowDraggableArea(modifier)
    else
        Spacer(modifier)
}

@Composable
fun ViewDelimiter(
    padding: PaddingValues = ViewDelimiterDefaultPadding
) {
    Divider(
        modifier = Modifier.padding(padding),
        color = DIVIDER_COLOR.current
    )
}

/**
 * Renders the view header: the top spacer, a back navigation button and the title of the current screen.
 * */
@Composable
fun ViewHeader() {
    // The title and back action follow whatever screen the navigator currently holds.
    val navigator = LocalNavigator.current

    Column {
        ViewTopSpacer()
        //HEADER
        Box(
            Modifier.background(HEADER_BACKGROUND),
            contentAlignment = Alignment.TopStart
        ) {
            Column {
                JewelTheme(true) {
                    // Passes NavigateBack, the label from getBackLabel and a call to
                    // navigator.back to BoxWithHotkey, which wraps the header link.
                    BoxWithHotkey(
                        NavigateBack,
                        getBackLabel(navigator),
                        { navigator.back() }
                    ) {
                        ViewHeaderLink(navigator)
                    }
                }

                Spacer(Modifier.height(1.unit))

                // Shows an empty title while the navigator has no current screen.
                Text(
                    modifier = Modifier
                        .padding(
                            start = APP_HORIZONTAL_PADDING,
                            top = 0.unit,
                            bottom = APP_VERTICAL_PADDING,
                            end = APP_HORIZONTAL_PADDING
                        )
                        .fillMaxWidth(),

                    text = navigator.current.collectAsState().value?.title ?: "",
                    color = Color.White,
                    style = MaterialTheme.typography.h1
                )
            }
        }
    }
}

/**
 * Combined with the default transitions, the footer slides in from one full height below and
 * slides out the same way, so it appears to rise from the bottom edge. onAnimationEnd is passed on
 * to FadeInOut.
 */
@Composable
fun ViewFooter(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    onAnimationEnd: ((startValue: Boolean) -> Unit)? = null,
    content: @Composable () -> Unit
) {
    FadeInOut(
        visible = visible,
        enter = defaultEnterTransition + slideIn(defaultTween()) { size -> IntOffset(0, size.height) },
        exit = defaultExitTransition + slideOut(defaultTween()) { size -> IntOffset(0, size.height) },
        onAnimationEnd = onAnimationEnd
    ) {
        Column {
            // Zero padding keeps the divider flush with the footer row, unlike
            // ViewDelimiterDefaultPadding.
            ViewDelimiter(padding = PaddingValues(0.dp))

            // The modifier, with the footer paddings View added, applies only to the row, not to
            // the divider.
            Row(modifier) {
                content()
            }
        }
    }
}

@Composable
fun ViewBody(
    paddingValues: PaddingValues,
    modifier: Modifier = Modifier,
    contentScrollable: Boolean = true,
    content: @Composable () -> Unit
) {
    // Scrollable content gets its paddings inside the scroll; the plain Column applies them around
    // fixed content.
    if (contentScrollable) {
        ScrollableColumn(
            modifier,
            paddings = paddingValues,
            content = content,
        )
    } else {
        Column(modifier.padding(paddingValues)) {
            content()
        }
    }
}

/**
 * Turns presses in the area into window drags when the current application window is a
 * ComposeWindow.
 */
@Composable
fun WindowDraggableArea(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit = {}
) {
    val currentWindow = LocalApplicationWindow.current.window
    val window = currentWindow as? ComposeWindow
    if (window != null) {
        // Created once for this composition and reused for every press.
        val dragHandler = remember { DragHandler(window) }

        Box(
            modifier = modifier.pointerInput(Unit) {
                awaitEachGesture {
                    awaitFirstDown()
                    dragHandler.register()
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            content()
        }
    } else {
        // Without a ComposeWindow the content still shows, just without dragging.
        content()
    }
}
