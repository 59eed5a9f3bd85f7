/*
 * Wraps MainMenu as a callable object with no state of its own.
 */
package views

import androidx.compose.runtime.Composable

class MainMenuContent() {

	@Composable
	operator fun invoke() {
		MainMenu()
	}
}
