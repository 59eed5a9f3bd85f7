/*
 * Checks that a ResettableState falls back to its initial value once its timeout passes after the
 * last set, calling onReset each time. Trace: set at 0 ms, set again at 50 ms, which moves the
 * reset to 250 ms; at 170 ms no reset yet, at 370 ms back to idle with one reset.
 */
package compose.components.decorations

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ResettableStateTest {
    @Test
    fun `a set value returns to the initial one after the timeout, and a new set restarts the wait`() = runBlocking {
        var resets = 0
        val state = ResettableState("idle", this, timeout = 200, onReset = { resets++ })
        state.value = "copied"
        delay(50)
        assertEquals("copied", state.value)
        state.value = "copied again"
        delay(120)
        assertEquals("copied again", state.value)
        assertEquals(0, resets)
        delay(200)
        assertEquals("idle", state.value)
        assertEquals(1, resets)
    }
}
