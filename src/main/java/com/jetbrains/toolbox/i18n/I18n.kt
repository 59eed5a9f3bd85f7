/*
 * Holds the application's gettext translation in a volatile global that setupLocale replaces, and
 * builds helpers on it. tra translates first and then fills named placeholders in the translated
 * text. l10nMaybe uses a supplied translation only when the current language is not English,
 * comparing the language code alone, so every English variant counts as English.
 */
package com.jetbrains.toolbox.i18n

import java.util.Locale
import org.xnap.commons.i18n.I18n
import org.xnap.commons.i18n.I18nFactory

/** The base name of the application's gettext bundle (resources `i18n/Messages*.properties`). */
private const val BUNDLE = "i18n.Messages"

/**
 * Matches {name} where the name uses letters, digits, underscores, dots or hyphens; positional {0}
 * also matches and is filled only if an argument is named "0".
 */
private val placeholder = Regex("\\{([A-Za-z0-9_.-]+)}")

@Volatile
private var current: I18n = createI18n(Locale.ENGLISH)

private fun createI18n(locale: Locale): I18n =
    I18nFactory.getI18n(I18nFactory::class.java, BUNDLE, locale, I18nFactory.FALLBACK)

/**
 * The translation of the application's current language, for code that has no composition local at hand.
 */
val i18n: I18n
    get() = current

/**
 * Makes [locale] (English when null) the application's language and returns its translation.
 */
fun setupLocale(locale: Locale?): I18n {
    val effective = locale ?: Locale.ENGLISH
    // Changes the JVM-wide default locale as well, which affects locale-dependent formatting
    // everywhere in the process.
    Locale.setDefault(effective)
    return createI18n(effective).also { current = it }
}

/**
 * Translates [text] and fills its named placeholders `{name}` with the values of [args] (`name to value`);
 * placeholders without a value stay as they are.
 */
fun I18n.tra(text: String, vararg args: Pair<String, Any?>): String {
    val translated = tr(text)
    if (args.isEmpty()) return translated
    val values = args.toMap()
    return placeholder.replace(translated) { match ->
        val name = match.groupValues[1]
        // For example, the translation "Hi {user}, {n}" with user to "Ann" gives "Hi Ann, {n}"; a
        // present key mapped to null is written as "null".
        if (values.containsKey(name)) values[name].toString() else match.value
    }
}

/**
 * [translated] when the application runs in another language than English and a translation is given, else this text.
 */
fun String.l10nMaybe(translated: String?): String =
    if (!translated.isNullOrEmpty() && current.locale.language != Locale.ENGLISH.language) translated else this

/** [text] or its [translated] form, see [String.l10nMaybe]. */
@JvmName("l10nMaybeOf")
fun l10nMaybe(text: String, translated: String?): String = text.l10nMaybe(translated)

/** [text] of [i18n] with its named placeholders filled, see [I18n.tra]. */
@JvmName("traOf")
fun tra(i18n: I18n, text: String, vararg args: Pair<String, Any?>): String = i18n.tra(text, *args)
