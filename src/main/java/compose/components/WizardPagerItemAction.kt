/*
 * Click callback for one pager item that reports its own index to onClick.
 */
package compose.components

internal class WizardPagerItemAction(
    private val index: Int,
    private val selectedIndex: Int,
    private val onClick: ((Int) -> Unit)?,
) : () -> Unit {
    override fun invoke() {
        // Clicking the item that is already selected does nothing, and so does a null onClick.
        if (index != selectedIndex) {
            onClick?.invoke(index)
        }
    }
}
