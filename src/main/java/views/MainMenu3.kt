package views

import androidx.compose.runtime.Composable

class MainMenu3() {

	@Composable
	operator fun invoke() {
		MainMenu()
	}
}
