/*
 * Builds up to two uppercase initials from the first and last words of a name, or from the capital
 * letters of a single word.
 */
package compose.components

import java.util.Locale

internal object Avatars {
  // region Public
  fun initials(text: String): String {
    return text
        .filter { !it.isSurrogate() }
        .trim()
        .split(' ', ',', '`', '\'', '"')
        .filter { it.isNotBlank() }
        .run { if (size > 2) listOf(first(), last()) else this }
        .take(2)
        .run {
          if (size == 1) {
            // A single word such as "johnDoe" yields "JD" from its first letter and its uppercase
            // letters.
            generateFromCamelCase(this.first())
          } else {
            // Blank input leaves no words here and returns an empty string.
            this.map { it.first() }.joinToString("").uppercase(Locale.getDefault())
          }
        }
  }

  fun initials(firstName: String, lastName: String): String {
    // An empty name throws, and the letters keep their case.
    return listOf(firstName, lastName).joinToString("") { it.first().toString() }
  }
  // endregion

  // region Private
  private fun generateFromCamelCase(text: String): String {
    val result = buildString {
      text.forEachIndexed { index, char ->
        if (index == 0) {
          append(char)
        } else if (char.isUpperCase()) {
          append(char)
        }
      }
    }
    return result.take(2).uppercase(Locale.getDefault())
  }
  // endregion
}
