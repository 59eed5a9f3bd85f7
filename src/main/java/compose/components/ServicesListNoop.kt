/*
 * A shared callback that does nothing, for places that need a () -> Unit.
 */
package compose.components

internal object ServicesListNoop : () -> Unit {
    override fun invoke() {}
}
