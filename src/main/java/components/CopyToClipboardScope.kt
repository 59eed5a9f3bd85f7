/*
 * Receiver interface whose single call takes the text to copy.
 */
package components

/** The scope of [CopyToClipboard]'s content: [copy] puts a value on the clipboard. */
interface CopyToClipboardScope {
  fun copy(value: String)
}
