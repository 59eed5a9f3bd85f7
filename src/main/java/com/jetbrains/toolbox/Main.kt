/*
 * Sets up logging, creates the managers and the window, and adds a tray icon where supported. It
 * then starts the application manager and hands each command-line argument to the tool-link or
 * invitation handler. createToolboxWindow builds the settings first because the proxy selector,
 * the locale and most managers read them, and it creates each manager before the ones that take
 * it.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManagerImpl
import com.jetbrains.toolbox.i18n.setupLocale
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.ServiceManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.SnackbarManagerImpl
import java.awt.Color
import java.awt.MenuItem
import java.awt.PopupMenu
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.net.ProxySelector
import java.nio.file.Files
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.tinylog.configuration.Configuration

/** The system property with the address of the servers the app talks to (the tool feed, updates, sign-in...). */
const val SERVER_URL_PROPERTY = "toolbox.server.url"

/**
 * Starts the app: logging into the log file that [OSIntegrationManager.openLogFile] opens, the managers in the order
 * their constructors need, the language, the window and, where the desktop has one, a tray icon that shows it.
 * The arguments are links the desktop hands over, such as an organization's invitation or a tool link.
 */
fun main(args: Array<String>) {
    // The file writer expects the folder to exist, and the configuration must be set before
    // anything logs, since tinylog refuses changes once logging has started.
    Files.createDirectories(OSIntegrationManagerImpl.logFile.parent)
    Configuration.set("writer1", "console")
    Configuration.set("writer2", "file")
    Configuration.set("writer2.file", OSIntegrationManagerImpl.logFile.toString())
    // Appending keeps the log of earlier runs in the same file.
    Configuration.set("writer2.append", "true")
    val window = createToolboxWindow(System.getProperty(SERVER_URL_PROPERTY).orEmpty())
    if (SystemTray.isSupported()) {
        val image = BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)
        // A filled circle on a transparent 16 by 16 image serves as the icon.
        image.createGraphics().apply { color = Color(0x3574F0); fillOval(0, 0, 16, 16); dispose() }
        val quit = MenuItem("Quit").apply {
            // Launched off the AWT event thread; when the window has no compose window, quitting
            // does nothing.
            addActionListener { GlobalScope.launch { window.composeApplicationWindow?.exitGracefully(window.statisticsManager) } }
        }
        val icon = TrayIcon(image, "Developer tools manager", PopupMenu().apply { add(quit) })
        icon.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                // Only the primary button shows the window, placed at the click's screen position.
                if (e.button == MouseEvent.BUTTON1) window.show(Point(e.xOnScreen, e.yOnScreen))
            }
        })
        SystemTray.getSystemTray().add(icon)
    }
    Autostart(window.settingsManager)
    // The hotkey shows the window at Point.zero rather than at a click position.
    GlobalHotkey(window.settingsManager) { window.show(Point.zero) }
    window.show()
    (window.applicationManager as ApplicationManagerImpl).runAtStart()
    // handleToolLink returns null for an argument that isn't a tool link, and only then is the
    // argument tried as an invitation link.
    args.forEach {
        (window.feedjetManager as FeedjetManagerImpl).handleToolLink(it)
            ?: (window.enterpriseInviteManager as EnterpriseInvitationManagerImpl).handleInvitationLink(it)
    }
}

/**
 * Creates the managers, kept in the app's data directory and talking to [serverUrl] and to the desktop through
 * [osIntegrationManager], and the window that shows them.
 */
fun createToolboxWindow(serverUrl: String, osIntegrationManager: OSIntegrationManager = OSIntegrationManagerImpl()): ToolboxWindow {
    // Created first: the proxy selector, the locale and most managers below read it.
    val settingsManager = SettingsManagerImpl()
    // before the JVM's selector and HTTP client load: the system type reads the system's proxies, and proxies of https
    // addresses get the saved login too
    System.setProperty("java.net.useSystemProxies", "true")
    System.setProperty("jdk.http.auth.tunneling.disabledSchemes", "")
    // Installed before any manager exists, so their first connections already go through the
    // settings' proxy.
    ProxySelector.setDefault(ProxySettingsSelector(settingsManager))
    // The language is set before the window and its texts are created.
    setupLocale(settingsManager.settings.value.ui.language.locale)
    val statisticsManager = StatisticsManagerImpl(settingsManager, osIntegrationManager)
    // The application manager is shared by projects, disk usage and the feed proposals, so it is
    // created before them.
    val applicationManager = ApplicationManagerImpl(serverUrl, settingsManager, osIntegrationManager)
    val accountManager = AccountManagerImpl(serverUrl, settingsManager, osIntegrationManager)
    val serviceManager = ServiceManagerImpl(serverUrl, spaceAccount = accountManager.space as SpaceAccountProviderImpl)
    return ToolboxWindow(
        onWindowShown = {},
        onWindowHidden = {},
        themeManager = ThemeManagerImpl(settingsManager),
        applicationManager = applicationManager,
        projectsManager = ProjectsManagerImpl(applicationManager, settingsManager, serviceManager),
        accountManager = accountManager,
        updateManager = UpdateManagerImpl(serverUrl, settingsManager),
        diskUsage = ApplicationDiskUsageImpl(applicationManager, settingsManager),
        osIntegrationManager = osIntegrationManager,
        snackbarManager = SnackbarManagerImpl(statisticsManager),
        settingsManager = settingsManager,
        storageManager = StorageManagerImpl(),
        feedjetManager = FeedjetManagerImpl(serverUrl, applicationManager),
        endUserAgreementManager = EndUserAgreementManagerImpl(),
        resourceLoader = ExternalResourceLoaderImpl(serverUrl),
        statisticsManager = statisticsManager,
        enterpriseConfigManager = EnterpriseConfigManagerImpl(),
        enterpriseInviteManager = EnterpriseInvitationManagerImpl(serverUrl),
        serviceManager = serviceManager,
        onboardingManager = OnboardingManagerImpl(),
    )
}
