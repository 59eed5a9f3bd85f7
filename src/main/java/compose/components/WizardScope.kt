/*
 * Navigation and sizing operations that step content and click handlers receive.
 */
package compose.components

interface WizardScope {
    fun goForward()

    fun goBack()

    fun withVerticalRatio(height: Int): Float
}
