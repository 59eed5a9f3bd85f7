/*
 * Stateless click handler that moves the given wizard scope one step back.
 */
package compose.components

private object GoBackHandleClick : ((WizardScope) -> Unit) {
    override fun invoke(scope: WizardScope) {
        scope.goBack()
    }
}
