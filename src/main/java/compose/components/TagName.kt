/*
 * Lists the tag kinds. A kind is written in the text as its constant name in lowercase, e.g.
 * Preformatted as `preformatted`.
 */
package compose.components

/** Names of the tags that TaggedText understands; [rawName] is how a tag is written in the text: `[rawName]content[/rawName]`. */
enum class TagName {
    Text,
    Bold,
    Icon,
    Link,
    Preformatted;

    val rawName: String get() = name.lowercase()
}
