/*
 * Binds a scope-taking click handler to one fixed scope, giving a no-argument callback.
 */
package compose.components

internal class WizardNavigatorAction(
    val handleClick: (WizardScope) -> Unit,
    private val scope: WizardScope,
) : () -> Unit {
    override fun invoke() {
        handleClick(scope)
    }
}
