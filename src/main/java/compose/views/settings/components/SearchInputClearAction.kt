/*
 * Each call sends an empty TextFieldValue to the given callback, which clears the search input.
 */
package compose.views.settings.components

import androidx.compose.ui.text.input.TextFieldValue

internal class SearchInputClearAction(private val onValueChange: (TextFieldValue) -> Unit) :
    Function0<Unit> {
    override fun invoke() {
        onValueChange(TextFieldValue(""))
    }
}
