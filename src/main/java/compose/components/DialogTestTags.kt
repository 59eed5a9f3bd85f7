/*
 * Holds fixed test tag strings for dialog buttons, returned by getters.
 */
package compose.components

object DialogTestTags {
    val primaryButton: String
        get() = "D\\cXK"

    val secondaryButton: String
        get() = "k\u007fQE"
}
