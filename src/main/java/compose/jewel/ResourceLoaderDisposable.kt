/*
 * Ends the external resource loader's session when the disposable effect that returned this result
 * is disposed.
 */
package compose.jewel

import androidx.compose.runtime.DisposableEffectResult
import com.jetbrains.toolbox.ExternalResourceLoader

class ResourceLoaderDisposable(private val resourceLoader: ExternalResourceLoader) :
    DisposableEffectResult {
    override fun dispose() {
        resourceLoader.endSession()
    }
}
