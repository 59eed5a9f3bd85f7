/*
 * A singleton no-argument callback whose invocation does nothing, usable wherever a () -> Unit is
 * expected.
 */
package compose.views

internal object KitchenSinkRenderRowAction : () -> Unit {
    override fun invoke() {
    }
}
