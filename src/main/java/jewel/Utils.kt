/*
 * Scales Int, Float and Double values by UNIT_PX into Dp, so 2.5 becomes Dp(20f), and keeps one
 * file-level flag that is set and read through accessor functions.
 */
package jewel

import androidx.compose.ui.unit.Dp

private var flag = false
const val UNIT_PX = 8

inline val Float.unit: Dp
    get() {
        return Dp(this * UNIT_PX)
    }

inline val Double.unit: Dp
    get() {
        return Dp((this * UNIT_PX).toFloat())
    }

inline val Int.unit: Dp
    get() {
        return Dp((this * UNIT_PX).toFloat())
    }

fun setFlag(cleared: Boolean) {
    flag = cleared
}

fun getFlag(): Boolean {
    return flag
}

fun isFlagCleared() = if(getFlag()) false else true

/**
 * Sets the flag to true when the file's top-level values are initialized.
 */
private val initFlag = if (!getFlag()) setFlag(true) else Unit
