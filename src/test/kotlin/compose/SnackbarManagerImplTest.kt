/*
 * Checks that the snackbar manager shows a given message only once at a time and forgets it when
 * its showing is cancelled. The manager is connected to a plain SnackbarHostState, and the test
 * polls the host until a snackbar is current, which needs no UI. The indefinite duration keeps the
 * first showing suspended until the test cancels it.
 */
package compose

import androidx.compose.material.SnackbarHostState
import com.jetbrains.toolbox.InAppNotificationDuration
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import java.nio.file.Path
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SnackbarManagerImplTest {
    @Test
    fun `a message shows once at a time, and again after its showing was cancelled`(@TempDir directory: Path) = runBlocking {
        // The manager is built over real settings and statistics managers kept in the temporary
        // directory.
        val manager = SnackbarManagerImpl(StatisticsManagerImpl(SettingsManagerImpl(directory), OSIntegrationManagerImpl(), directory))
        val host = SnackbarHostState()
        manager.connect(host)
        val info = SnackbarInfo("Proxy connection failed", duration = InAppNotificationDuration.Indefinite)

        val showing = launch { manager.showSnackbar(info) }
        // Yields in a loop until the host holds a snackbar, failing after 5 seconds.
        withTimeout(5_000) { while (host.currentSnackbarData == null) yield() }
        // The same message asked for while it is showing returns null at once instead of showing a
        // second time.
        assertNull(manager.showSnackbar(info))
        // Cancelling the suspended call ends that showing, so the manager no longer counts the
        // message as shown.
        showing.cancelAndJoin()

        val again = launch { manager.showSnackbar(info) }
        withTimeout(5_000) { while (host.currentSnackbarData == null) yield() }
        assertEquals("Proxy connection failed", host.currentSnackbarData?.message)
        again.cancelAndJoin()
    }
}
