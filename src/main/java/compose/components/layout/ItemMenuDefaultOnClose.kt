/*
 * A shared no-argument callback object that does nothing when invoked.
 */
package compose.components.layout

internal object ItemMenuDefaultOnClose: () -> Unit { override fun invoke() {} }
