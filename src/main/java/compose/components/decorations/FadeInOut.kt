/*
 * Wraps AnimatedVisibility and reports when each visibility animation starts and ends. The
 * remembered MutableTransitionState is retargeted on every composition, and the animatedState flag
 * records whether a run has been announced, so that the idle state afterwards can be reported as
 * its end.
 */
package compose.components.decorations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier

@Composable
fun FadeInOut(//has both enter and exit, so both effects apply
    visible: Boolean,
    modifier: Modifier = Modifier,
    enter: EnterTransition = defaultEnterTransition,
    exit: ExitTransition = defaultExitTransition,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    // Remembered so that it survives recomposition; starting at the first visible value means the
    // first composition does not animate.
    val visibleState = remember { MutableTransitionState(visible) }
    // Changing the target on a later composition starts the transition.
    visibleState.targetState = visible
    val animatedState = remember { mutableStateOf(false) }
    AnimatedVisibility(
        visibleState = visibleState,
        modifier = modifier,
        enter = enter,
        exit = exit,
        content = content
    )
    // currentState changes only when the transition finishes. Going from hidden to shown,
    // onAnimationStart therefore gets false and onAnimationEnd gets true.
    if (visibleState.isIdle) {
        if (animatedState.value) {//idle after animating: the animation has just ended
            SideEffect {
                animatedState.value = false
                onAnimationEnd?.invoke(visibleState.currentState)//follows only the current visibility
            }
        }
    } else { //not idle: the animation is running
        SideEffect { //notice of the animation start, sent only the first time
            if (animatedState.value.not()) {
                onAnimationStart?.invoke(visibleState.currentState)//when it is null, nothing is called
            }
            animatedState.value = true //records the animation state, to notify its end when isIdle is true
        }
    }

}
