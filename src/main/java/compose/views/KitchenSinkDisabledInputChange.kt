/*
 * A no-op change handler; as an object, it is one shared instance.
 */
package compose.views

object KitchenSinkDisabledInputChange: (String) -> Unit {
    override fun invoke(value: String) {
    }
}
