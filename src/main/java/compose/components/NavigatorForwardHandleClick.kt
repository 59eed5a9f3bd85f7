/*
 * Navigator click handler that moves the given wizard scope one step forward.
 */
package compose.components

private object NavigatorForwardHandleClick : ((WizardScope) -> Unit) {
    override fun invoke(scope: WizardScope) {
        scope.goForward()
    }
}
