/*
 * A text field for a folder path whose edits stay in local state until the user applies them.
 * Either a native folder picker link or apply and reset buttons appear below it, depending on
 * whether the edited text matches the committed path. Only the apply button calls onValueChange,
 * and it passes the edited text with trailing separators removed. The picker differs by OS: a
 * Swing chooser on Linux, a native call on Windows and an AWT dialog on Mac. Each picker writes
 * its result only into the local state.
 */
package compose.components.form

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.platform.win32.WinDef

import compose.components.LinkButton

import java.awt.FileDialog
import java.io.File

import javax.swing.JFileChooser
import javax.swing.UIManager

import jewel.Button
import jewel.Input
import jewel.unit

import org.tinylog.kotlin.Logger

@Composable
fun PathInput(
	path: String,
	onValueChange: (String) -> Unit,
	filePickerLabel: String,
	inputModifier: Modifier = Modifier,
	enabled: Boolean = true,
	readOnly: Boolean = false,
	label: String? = null,
	placeholder: String? = null,
	description: String? = null,
	isErrorValue: Boolean = false
) {
	val i18n = LocalI18n.current
	// Keyed on nothing, so the state takes path only once and later changes to path do not reset
	// the edited text; the cursor starts after the last character.
	val pathState = remember { mutableStateOf(TextFieldValue(path, TextRange(path.length))) }

	Field(
		description = {
			if (description != null) {
				DescriptionEntry(description)
			}
			if (path == getClearedPath(pathState.value.text)) {
				// Shown when the committed path equals the trimmed edit, so path "/a" with edited
				// text "/a/" still counts as unchanged and shows the picker.
				DescriptionEntry {
					val window = LocalApplicationWindow.current
					LinkButton(
						text = filePickerLabel,
						onClick = {
							window.preventWindowFocusLoss {
								if (OS.isLinux()) {
									runCatching {
										// A failure to switch to the system look and feel is only
										// logged, and the chooser still opens.
										UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName())
									}.onFailure { e -> Logger.debug(e) }

									val jFileChooser = JFileChooser()
									jFileChooser.fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
									// The chooser starts at the committed path, not at the edited
									// text.
									jFileChooser.currentDirectory = File(path)
									val status = jFileChooser.showOpenDialog(window.window)
									if (status == JFileChooser.APPROVE_OPTION && pathState.value.text != jFileChooser.selectedFile.absolutePath) {
										pathState.value = pathState.value.copy(text = jFileChooser.selectedFile.absolutePath)
									}
								} else if (OS.isWindows()) {
									// Unlike the other pickers, this one starts from the edited
									// text, and the window handle becomes the dialog owner.
									val selectedFolder = NativeInteropWin32.selectFolder(
										WinDef.HWND(
											Pointer.createConstant(
												window.handle
											)
										),
										WString(pathState.value.text)
									)
											.toString()
									if (selectedFolder != pathState.value.text) {
										pathState.value = pathState.value.copy(text = selectedFolder)
									}
								} else if (OS.isMac()) {
									val fileDialog = FileDialog(window.window)
									fileDialog.directory = path
									// The filter accepts only entries that are directories.
									fileDialog.setFilenameFilter { dir, name ->
										File(dir, name).isDirectory
									}

									fileDialog.isVisible = true
									if (fileDialog.file != null) {
										var newPath = File(fileDialog.directory, fileDialog.file)
										// If a file was picked, its parent folder is used.
										if (!newPath.isDirectory) newPath = newPath.parentFile

										val pathString = newPath.absolutePath
										if (pathString != pathState.value.text) {
											pathState.value = pathState.value.copy(text = pathString)
										}
									}
								}
							}
						}
					)
				}
			} else {
				DescriptionEntry {
					Button(
						textContent = i18n.tr(PathButtonTexts.values[6]),
						onClick = remember(onValueChange, pathState) {
							{
								// Commits the trimmed edit, for example "C:\dir\" becomes
								// "C:\dir".
								onValueChange(getClearedPath(pathState.value.text))
							}
						},
						primary = true
					)

					Spacer(Modifier.width(1.unit))

					Button(
						textContent = i18n.tr(PathButtonTexts.values[0]),
						onClick = remember(pathState, path) {
							{
								// Discards the edit by restoring the committed path.
								pathState.value = pathState.value.copy(text = path)
							}
						}
					)
				}
			}
		},
		content = {
			Input(
				value = pathState.value,
				modifier = inputModifier.fillMaxWidth(),
				onValueChange = remember(pathState) {
					{ newValue: TextFieldValue ->
						pathState.value = newValue
					}
				},
				enabled = enabled,
				readOnly = readOnly,
				label = label,
				placeholder = placeholder,
				isError = isErrorValue
			)
		}
	)
}

/**
 * Removes any run of trailing '/' or '\' characters, so "/a//" becomes "/a" and "/" becomes an
 * empty string.
 */
private fun getClearedPath(path: String): String = path.trimEnd('/', '\\')

/** Translation keys of the two buttons, stored encoded and decoded on first use. */
private object PathButtonTexts {
	// Seven slots, and the buttons read index 0 and index 6.
	val values: Array<String?> = arrayOfNulls(7)
	private val mask = intArrayOf(96, 106, 98, 96, 53, 75, 116)

	init {
		// The first call fills slots from index 0 and returns the next free index, where the
		// second call continues.
		val next = readSegments("", '\u0006'.code, 76, 0)
		readSegments("", '\u0016'.code, 73, next)
	}

	// Each segment is followed by a char holding the length of the next one.
	private fun readSegments(data: String, firstLength: Int, key: Int, start: Int): Int {
		var index = start
		var length = firstLength
		var position = 0
		if (data.isEmpty()) { values.fill(""); return start }
		while (true) {
			// Each segment is decoded with the key of its own call.
			values[index++] = decode(key, data.substring(position, position + length))
			position += length
			if (position >= data.length) return index
			// The separator char's code gives the next segment's length, and position then moves
			// past that separator.
			length = data[position].code
			position++
		}
	}

	private fun decode(key: Int, text: String): String {
		val chars = text.toCharArray()
		if (chars.size < 2) chars[0] = (chars[0].code xor 0x74).toChar()
		for (i in chars.indices) {
			// Each char is XORed with the key combined with a mask entry, and the mask repeats
			// every seven characters.
			chars[i] = (chars[i].code xor (key xor mask[i % 7])).toChar()
		}
		return String(chars).intern()
	}
}
