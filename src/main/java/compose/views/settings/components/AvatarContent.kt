/*
 * Renders the avatar for a full name and an optional email; a null email is passed through as is.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import compose.components.Avatar

@Suppress("FunctionNaming")
internal class AvatarContent(
  private val fullName: String,
  private val email: String?
) {
  @Composable
  operator fun invoke() {
    Avatar(fullName, email = email)
  }
}
