/*
 * Declares the Compose composition locals through which the UI reaches the application's managers,
 * its window, its translations and its snackbars, together with a module-level boolean flag. Each
 * local is created with compositionLocalOf, and its default throws IllegalStateException. Reading
 * a local where no provider supplied a value therefore fails at that read instead of returning
 * null. Each exception message is built once, when the file's properties are initialized, by
 * prepareChars followed by decodeText with a key and seven shifts specific to that local. The flag
 * is written by updateFlag and read by readFlag and isFlagCleared.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.manager.OnboardingManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.ApplicationWindow
import org.xnap.commons.i18n.I18n

// First step of the message decoding: a text shorter than two characters gets its first character masked
private fun prepareChars(text: String, mask: Int): CharArray {
    // toCharArray gives a new array, so the change below never alters the caller's string.
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // Only a one-character text is changed; for example, code 0x41 with mask 0x01 becomes
        // 0x40.
        chars[0] = (chars[0].code xor mask).toChar()
    }
    // The same array is returned, and decodeText then rewrites it in place.
    return chars
}

// Second step of the message decoding: every character is xored with the key and a position-dependent shift
private fun decodeText(
    key: Int,
    chars: CharArray,
    shift0: Int,
    shift1: Int,
    shift2: Int,
    shift3: Int,
    shift4: Int,
    shift5: Int,
    shift6: Int
): String {
    for (index in chars.indices) {
        // The shift repeats every seven positions; for example, index 9 uses shift2 because 9 % 7
        // is 2.
        val shift = when (index % 7) {
            0 -> shift0
            1 -> shift1
            2 -> shift2
            3 -> shift3
            4 -> shift4
            5 -> shift5
            else -> shift6
        }
        // Each character is xored with key xor shift; for example, key 3, shift 5 and code 0x41
        // give 0x41 xor 6 = 0x47. Because xor undoes itself, applying the same key and shifts
        // again restores the input.
        chars[index] = (chars[index].code xor (key xor shift)).toChar()
    }
    // intern returns the pooled String, so equal results share one instance.
    return String(chars).intern()
}

/**
 * This is evaluated once during file initialization; the throwing lambda below only reads the
 * finished value.
 */
private val applicationWindowMessage: String =
    decodeText(114, prepareChars("", 0x1d), 77, 99, 74, 125, 96, 67, 29)

/**
 * Reading this local outside a provider runs the default lambda, which throws with the message
 * above; there is no fallback window.
 */
val LocalApplicationWindow: ProvidableCompositionLocal<ApplicationWindow> =
    compositionLocalOf { throw IllegalStateException(applicationWindowMessage) }

private val applicationManagerMessage: String =
    decodeText(82, prepareChars("", 0x17), 125, 65, 72, 119, 10, 4, 23)

val LocalApplicationManager: ProvidableCompositionLocal<ApplicationManager> =
    compositionLocalOf { throw IllegalStateException(applicationManagerMessage) }

private val projectsManagerMessage: String =
    decodeText(27, prepareChars("", 0x14), 38, 92, 117, 106, 45, 71, 20)

/**
 * The type parameter requires the provider to supply a manager over
 * ApplicationManagerModelProjectEntry.
 */
val LocalProjectsManager: ProvidableCompositionLocal<ProjectsManager<ApplicationManagerModelProjectEntry>> =
    compositionLocalOf { throw IllegalStateException(projectsManagerMessage) }

private val accountManagerMessage: String =
    decodeText(119, prepareChars("", 0x53), 66, 55, 119, 18, 102, 30, 83)

val LocalAccountManager: ProvidableCompositionLocal<AccountManager> =
    compositionLocalOf { throw IllegalStateException(accountManagerMessage) }

private val osIntegrationMessage: String =
    decodeText(84, prepareChars("", 0x5a), 70, 6, 52, 64, 17, 97, 90)

val LocalOsIntegration: ProvidableCompositionLocal<OSIntegrationManager> =
    compositionLocalOf { throw IllegalStateException(osIntegrationMessage) }

private val settingsManagerMessage: String =
    decodeText(88, prepareChars("", 0x4d), 82, 102, 108, 64, 110, 55, 77)

val LocalSettingsManager: ProvidableCompositionLocal<SettingsManager> =
    compositionLocalOf { throw IllegalStateException(settingsManagerMessage) }

private val storageManagerMessage: String =
    decodeText(71, prepareChars("", 0x26), 77, 84, 76, 3, 21, 53, 38)

val LocalStorageManager: ProvidableCompositionLocal<StorageManager> =
    compositionLocalOf { throw IllegalStateException(storageManagerMessage) }

private val updateManagerMessage: String =
    decodeText(43, prepareChars("", 0x6d), 32, 99, 7, 106, 99, 8, 109)

val LocalUpdateManager: ProvidableCompositionLocal<UpdateManager> =
    compositionLocalOf { throw IllegalStateException(updateManagerMessage) }

private val diskUsageMessage: String =
    decodeText(8, prepareChars("", 0x4d), 46, 33, 113, 126, 107, 86, 77)

val LocalDiskUsage: ProvidableCompositionLocal<ApplicationDiskUsage> =
    compositionLocalOf { throw IllegalStateException(diskUsageMessage) }

private val feedjetManagerMessage: String =
    decodeText(61, prepareChars("", 0x3d), 61, 13, 60, 3, 46, 40, 61)

val LocalFeedjetManager: ProvidableCompositionLocal<FeedjetManager> =
    compositionLocalOf { throw IllegalStateException(feedjetManagerMessage) }

private val themeManagerMessage: String =
    decodeText(19, prepareChars("", 0x17), 94, 82, 33, 116, 121, 3, 23)

val LocalThemeManager: ProvidableCompositionLocal<ThemeManager> =
    compositionLocalOf { throw IllegalStateException(themeManagerMessage) }

private val i18nMessage: String =
    decodeText(49, prepareChars("", 0x5a), 61, 60, 7, 40, 122, 33, 90)

/**
 * A composable that reads the translations without a provider fails on its first read.
 */
val LocalI18n: ProvidableCompositionLocal<I18n> =
    compositionLocalOf { throw IllegalStateException(i18nMessage) }

/**
 * Starts false; it is private to the file, so only updateFlag, readFlag and isFlagCleared reach
 * it.
 */
private var flag: Boolean = false

private val snackbarManagerMessage: String =
    decodeText(83, prepareChars("", 0x29), 63, 59, 68, 76, 62, 119, 41)

val LocalSnackbarManager: ProvidableCompositionLocal<SnackbarManager> =
    compositionLocalOf { throw IllegalStateException(snackbarManagerMessage) }

/**
 * Every local follows the same pattern: a message property initialized just before it and a
 * default that throws.
 */
private val externalResourceLoaderMessage: String =
    decodeText(95, prepareChars("", 0x63), 17, 38, 74, 59, 68, 18, 99)

val LocalExternalResourceLoader: ProvidableCompositionLocal<ExternalResourceLoader> =
    compositionLocalOf { throw IllegalStateException(externalResourceLoaderMessage) }

private val statisticsManagerMessage: String =
    decodeText(32, prepareChars("", 0x5d), 25, 44, 41, 127, 7, 109, 93)

val LocalStatisticsManager: ProvidableCompositionLocal<StatisticsManager> =
    compositionLocalOf { throw IllegalStateException(statisticsManagerMessage) }

private val enterpriseConfigManagerMessage: String =
    decodeText(71, prepareChars("", 0x48), 94, 112, 4, 110, 46, 106, 72)

val LocalEnterpriseConfigManager: ProvidableCompositionLocal<EnterpriseConfigManager> =
    compositionLocalOf { throw IllegalStateException(enterpriseConfigManagerMessage) }

private val enterpriseInviteManagerMessage: String =
    decodeText(86, prepareChars("", 0x58), 37, 3, 71, 5, 100, 92, 88)

val LocalEnterpriseInviteManager: ProvidableCompositionLocal<EnterpriseInvitationManager> =
    compositionLocalOf { throw IllegalStateException(enterpriseInviteManagerMessage) }

private val serviceManagerMessage: String =
    decodeText(120, prepareChars("", 0x74), 127, 107, 95, 76, 83, 2, 116)

val LocalServiceManager: ProvidableCompositionLocal<ServiceManager> =
    compositionLocalOf { throw IllegalStateException(serviceManagerMessage) }

private val endUserAgreementManagerMessage: String =
    decodeText(120, prepareChars("", 5), 90, 69, 49, 55, 61, 1, 5)

val LocalEndUserAgreementManager: ProvidableCompositionLocal<EndUserAgreementManager> =
    compositionLocalOf { throw IllegalStateException(endUserAgreementManagerMessage) }

private val onboardingManagerMessage: String =
    decodeText(66, prepareChars("", 0x6e), 5, 95, 119, 43, 76, 9, 110)

/**
 * Adding a new local requires both a message property and its compositionLocalOf declaration.
 */
val LocalOnboardingManager: ProvidableCompositionLocal<OnboardingManager> =
    compositionLocalOf { throw IllegalStateException(onboardingManagerMessage) }

/**
 * Overwrites the flag, so the last caller wins.
 */
fun updateFlag(value: Boolean) {
    flag = value
}

fun readFlag(): Boolean {
    return flag
}

/**
 * Returns the negation of readFlag: true before any update or after updateFlag(false), and false
 * after updateFlag(true).
 */
fun isFlagCleared(): Boolean {
    if (!readFlag()) {
        return true
    }
    return false
}
