/*
 * Stateless click handler that moves the given wizard scope one step forward.
 */
package compose.components

private object GoForwardHandleClick : ((WizardScope) -> Unit) {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
