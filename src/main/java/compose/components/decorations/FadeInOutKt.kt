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
fun FadeInOut(//enter+exit兼具，即前后效果都会带
    visible: Boolean,
    modifier: Modifier = Modifier,
    enter: EnterTransition = defaultEnterTransition,
    exit: ExitTransition = defaultExitTransition,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable AnimatedVisibilityScope.() -> Unit,
) {
    val visibleState = remember { MutableTransitionState(visible) }
    visibleState.targetState = visible
    val animatedState = remember { mutableStateOf(false) }
    AnimatedVisibility(
        visibleState = visibleState,
        modifier = modifier,
        enter = enter,
        exit = exit,
        content = content
    )
    if (visibleState.isIdle) {
        if (animatedState.value) {//闲置且之前在动画中，说明动画刚结束
            SideEffect {
                animatedState.value = false
                onAnimationEnd?.invoke(visibleState.currentState)//只跟随当前的visible去修改
            }
        }
    } else { //非闲置，动画进行中
        SideEffect { //开始动画时的通知，只在首次触发
            if (animatedState.value.not()) {
                onAnimationStart?.invoke(visibleState.currentState)//假设为null，则不会有任何调用
            }
            animatedState.value = true //记录动画状态，用于isIdle是true的时候通知动画结束
        }
    }

}
