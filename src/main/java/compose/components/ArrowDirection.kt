/*
 * Only two directions exist; the opposite ones come from rotating the arrow 180 degrees.
 */
package compose.components

/** Direction in which a callout's arrow points before it is inverted. */
enum class ArrowDirection {
    ToBottom,
    ToRight,
}
