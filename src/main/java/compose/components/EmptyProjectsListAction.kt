/*
 * A no-op zero-argument callback for wherever an action is required.
 */
package compose.components

object EmptyProjectsListAction : () -> Unit {
    override fun invoke() {
    }
}
