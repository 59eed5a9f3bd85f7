/*
 * Lists the interface languages, each paired with the Locale used for it. Languages are serialized
 * by constant name, so renaming a constant would stop stored settings from decoding.
 */
package com.jetbrains.toolbox.datamodel

import java.util.Locale
import kotlinx.serialization.Serializable

/**
 * A language of the user interface; [title] is the language's own name for itself.
 */
@Serializable
enum class UILanguage(val title: String, val locale: Locale) {
    EN("English", Locale.ENGLISH),
    DE("Deutsch", Locale.GERMAN),
    FR("Français", Locale.FRENCH),
    JA("日本語", Locale.JAPANESE),
    KO("한국어", Locale.KOREAN),
    ZH_CN("简体中文", Locale.SIMPLIFIED_CHINESE),
}
