/*
 * Builds, shows, hides and later disposes the single Compose desktop window and wires the
 * application's managers into its composition. show() is the entry point: on the Swing thread it
 * either toggles an existing window or calls create(), which sizes the window with
 * fitWindowIntoScreen() and getDisplaySize(), then installs focus, close and key handling and the
 * root composable. Hiding happens at once, but the window is disposed only after a configurable
 * delay, so a show() within that delay cancels the pending job and reuses the window. savedState
 * carries rememberSaveable values from one disposed window to the next, and
 * ComposeApplicationWindow owns the keyboard shortcuts that addApplicationShortcuts registers.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.Column
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentRecomposeScope
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Point
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.analytics.Counters
import com.jetbrains.toolbox.analytics.EventAction
import com.jetbrains.toolbox.analytics.EventGenerator
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.interop.NativeInteropMacOs
import com.jetbrains.toolbox.manager.OnboardingManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import com.jetbrains.toolbox.platform.setupWindowPlatformSpecific

import compose.ApplicationWindow
import compose.Shortcut
import compose.SnackbarManagerImpl
import compose.navigation.Hotkey
import compose.navigation.Navigator
import compose.views.ConflictsDetectedFrame
import compose.views.UnsafeProtocolMessage
import compose.navigation.CheckForUpdates
import compose.navigation.NavigateBack
import compose.navigation.NavigateToKitchenSink
import compose.navigation.NavigateToSettings
import compose.navigation.QuitApp

import java.awt.Color
import java.awt.Dimension
import java.awt.Frame
import java.awt.GraphicsEnvironment
import java.awt.Insets
import java.awt.MouseInfo
import java.awt.Rectangle
import java.awt.Toolkit
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.WindowConstants

import jewel.JewelTheme
import jewel.darkTheme
import jewel.lightTheme

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.swing.Swing

import navigation.NavigatorImpl
import navigation.Screen

import org.tinylog.kotlin.Logger

import unnamed.APP_WINDOW_HEIGHT
import unnamed.APP_WINDOW_HEIGHT_SCREEN_RATIO
import unnamed.APP_WINDOW_WIDTH
import unnamed.DisposableSignalSubscription

import kotlin.coroutines.CoroutineContext
import kotlin.math.max

/**
 * Holds all per-window mutable state, so calls that touch the window are expected on the Swing
 * thread, where show() and the close job run them. The class is also a coroutine scope that
 * shortcuts and the delayed close launch into.
 */
class ToolboxWindow constructor(
  private val onWindowShown: () -> Unit,
  private val onWindowHidden: () -> Unit,
  val themeManager: ThemeManager,
  val applicationManager: ApplicationManager,
  val projectsManager: ProjectsManager<ApplicationManagerModelProjectEntry>,
  val accountManager: AccountManager,
  val updateManager: UpdateManager,
  val diskUsage: ApplicationDiskUsage,
  val osIntegrationManager: OSIntegrationManager,
  val snackbarManager: SnackbarManagerImpl,
  val settingsManager: SettingsManager,
  val storageManager: StorageManager,
  val feedjetManager: FeedjetManager,
  val endUserAgreementManager: EndUserAgreementManager,
  val resourceLoader: ExternalResourceLoader,
  val statisticsManager: StatisticsManager,
  val enterpriseConfigManager: EnterpriseConfigManager,
  val enterpriseInviteManager: EnterpriseInvitationManager,
  val serviceManager: ServiceManager,
  val onboardingManager: OnboardingManager,
) : CoroutineScope {

  /**
   * Filled by performSave() when focus loss hides the window, then passed as restoredValues to the
   * next create(), so saveable UI state survives the window being disposed and rebuilt.
   */
  internal val savedState = mutableMapOf<String, List<Any?>>()
  /**
   * Point.zero means no known position; only show() with a non-zero location replaces it.
   */
  private var lastKnownLocation: Point = Point.zero

  /**
   * Time in milliseconds of the last show or focus-loss hide; show() on Windows ignores unforced
   * calls less than 250 ms after it.
   */
  private var lastShowStateChange = 0L

  /**
   * Set by create() and cleared by the delayed close job; hideWindow() removes it from the window
   * before disposal.
   */
  internal var focusListener: ToolboxWindowFocusListener? = null

  /**
   * The pending delayed dispose; show() cancels it to reuse the still-existing window.
   */
  private var closeWindowJob: Job? = null

  var composeApplicationWindow: ComposeApplicationWindow? = null
    private set

  /**
   * Non-null while a window exists, even a hidden one; show() calls create() only when this is
   * null.
   */
  private var myWindow: ComposeWindow? = null

  /**
   * Assigned during the first composition of ToolboxWindowContent; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var navigator: NavigatorImpl

  /**
   * A failed resource load is logged and yields null, leaving the window without an icon instead
   * of failing construction.
   */
  private val icon: BufferedImage? = try {
    Thread.currentThread().contextClassLoader.getResourceAsStream(STRINGS[45]).use { ImageIO.read(it) }
  }
  catch (e: Throwable) {
    Logger.error(e)
    null
  }

  /**
   * Built once and kept across create() calls; it is never made visible.
   */
  private var dummyComponent: JFrame? = null

  // a fresh supervisor job is created on every access
  override val coroutineContext: CoroutineContext
    get() = SupervisorJob() + Dispatchers.IO

  /**
   * Called by show() inside SwingUtilities.invokeLater. It builds a new window on every call, so
   * show() guards it with the myWindow check.
   */
  @OptIn(ExperimentalComposeUiApi::class)
  fun create(initialScreen: Screen = Screen.Main) {
    // invisible helper frame placed far off screen
    dummyComponent = dummyComponent ?: JFrame().apply {
      defaultCloseOperation = WindowConstants.HIDE_ON_CLOSE
      size = Dimension(0, 0)
      setLocation(java.awt.Point(-1_000_000, -1_000_000))
      isVisible = false
    }

    // With lastKnownLocation still zero, fitWindowIntoScreen places the window on the display
    // under the mouse.
    val (size, location) = fitWindowIntoScreen(lastKnownLocation)

    // Create a standalone ComposeWindow
    val ui = settingsManager.settings.value.ui
    // the renderer reads its API when the window is created
    settingsManager.settings.value.internal.graphicsApi.takeIf { it != GraphicsApi.DEFAULT }
      ?.let { System.setProperty("skiko.renderApi", it.name) }
    val window = ComposeWindow().apply {
      title = STRINGS[4]
      iconImage = icon
      isResizable = false

      // on macOS use native window decorations
      isUndecorated = !OS.isMac() && !ui.windowMode

      setSize(size.width, size.height)
      setLocation(java.awt.Point(location.x, location.y))

      defaultCloseOperation = WindowConstants.HIDE_ON_CLOSE

      val bgColor = themeManager.isDarkTheme.let {
        if (it) darkTheme.background else lightTheme.background
      }

      // Copies the theme background into an AWT Color so the frame is painted in the theme colour
      // before Compose draws anything.
      background = Color(bgColor.red, bgColor.green, bgColor.blue, bgColor.alpha)
    }

    // SaveableStateFilter decides which values the registry may save into savedState.
    val saveableStateRegistry = SaveableStateRegistry(
      restoredValues = savedState,
      canBeSaved = SaveableStateFilter
    )

    // On focus loss the window is hidden, the time is stamped for the Windows debounce in show(),
    // and saveable state is stored before the delayed dispose can drop the composition.
    val windowFocusListener = ToolboxWindowFocusListener(
      windowMode = ui.windowMode,
      onWindowShown = { onWindowShown() },
      onWindowHidden = { window ->
        hideWindow(window = window)
        lastShowStateChange = System.currentTimeMillis()
        savedState.putAll(saveableStateRegistry.performSave())
      }
    )
    focusListener = windowFocusListener
    window.addWindowFocusListener(windowFocusListener)

    // hide the window when user clicks the close button
    window.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent?) {
        hideWindow(window = window)
      }
    })

    window.isAutoRequestFocus = true

    window.preferredSize = Dimension(size.width, size.height)
    // pack() makes the window displayable at the preferred size before the platform setup and
    // content are attached.
    window.pack()

    // On macOS the platform setup runs twice, here before content and again after showing; other
    // systems get only the later call.
    if (OS.isMac()) {
      setupWindowPlatformSpecific(window, ui.windowMode)
    }

    // This application window is used to interop between compose world and platform specific peer
    val composeApplicationWindow =
      ComposeApplicationWindow(appWindow = window, focusListener = focusListener)

    // Key events go to the shortcut list of composeApplicationWindow, preview events first.
    window.setContent(
      onPreviewKeyEvent = composeApplicationWindow::onPreviewKeyEvent,
      onKeyEvent = composeApplicationWindow::onKeyEvent,
    ) {
      ToolboxWindowContent(
        saveableStateRegistry = saveableStateRegistry,
        initialScreen = initialScreen,
        window = composeApplicationWindow
      )
    }

    // Stored before showing so hideWindow's close job can dispose it and drop the reference.
    this.composeApplicationWindow = composeApplicationWindow

    // show window and bring to top
    window.isVisible = true
    window.setLocation(java.awt.Point(location.x, location.y))
    window.setSize(Dimension(size.width, size.height))
    window.toFront()

    setupWindowPlatformSpecific(window, ui.windowMode)

    Logger.info(STRINGS[15] + window.renderApi)

    // Assigned last, so show() treats the window as existing only once creation has completed.
    myWindow = window
  }

  /**
   * Root composable of the window. It supplies the saveable registry, picks the first screen,
   * subscribes to manager signals and registers shortcuts once per window.
   */
  @Composable
  fun ToolboxWindowContent(
    saveableStateRegistry: SaveableStateRegistry,
    initialScreen: Screen,
    window: ComposeApplicationWindow
  ) {
    CompositionLocalProvider(LocalSaveableStateRegistry provides saveableStateRegistry) {
      // until onboarding is finished and the agreement is accepted, those screens are shown first
      val screenToDisplay = when {
        // Onboarding takes precedence: if onboarding is unfinished and the agreement is not
        // accepted, Onboarding is shown, and after onboarding EndUserAgreement is shown.
        !onboardingManager.technicalOnboardingFinished.value -> Screen.Onboarding
        !endUserAgreementManager.accepted -> Screen.EndUserAgreement
        else -> initialScreen
      }

      // remember without keys creates the navigator only once per composition; later changes of
      // screenToDisplay are handled by the LaunchedEffect keyed on it.
      navigator = remember {
        NavigatorProvider(this@ToolboxWindow, screenToDisplay, saveableStateRegistry).invoke()
      }

      LaunchedEffect(screenToDisplay, block = StartScreenEffect(screenToDisplay, this@ToolboxWindow))

      val state = applicationManager.state.collectAsState()
      val settings = settingsManager.settings.collectAsState()
      // Keyed on the settings State object, so the derived i18n value follows changes read through
      // that state.
      val uii18n = remember(settings) { derivedStateOf(CreateI18n(settings)) }

      // recompose when the managers signal a change
      val recomposeScope = currentRecomposeScope
      // Invalidating the scope makes this composable recompose when settings change, even if no
      // read state changed.
      DisposableSignalSubscription { settingsManager.settingsChange.subscribe { recomposeScope.invalidate() } }

      // screens opened by the managers' events
      DisposableSignalSubscription(LicenseAgreementEffect(this@ToolboxWindow))
      DisposableSignalSubscription(ProposeInstallEffect(this@ToolboxWindow))
      DisposableSignalSubscription(CandidateConfigEffect(this@ToolboxWindow))
      DisposableSignalSubscription(ModalActionEffect(this@ToolboxWindow))
      DisposableSignalSubscription(ModalFinishedEffect(this@ToolboxWindow))
      DisposableSignalSubscription(ProxyCredentialsSubscription(this@ToolboxWindow))

      val updateInfo = updateManager.status.collectAsState()

      // registered once per window, removed with it
      remember(window) {
        addApplicationShortcuts(
          window = window,
          navigator = navigator,
          applicationManager = applicationManager,
          settingsManager = settingsManager
        )
      }

      val scaffoldState = rememberScaffoldState(
        snackbarHostState = rememberSaveable(init = CreateSnackbarHostState)
      )

      // Called on every recomposition with the current snackbar host state from the scaffold.
      snackbarManager.connect(scaffoldState.snackbarHostState)

      DisposableSignalSubscription { themeManager.onThemeUpdateRequest.subscribe { recomposeScope.invalidate() } }

      // The theme is read from themeManager on each recomposition, which onThemeUpdateRequest
      // triggers through the invalidation above.
      JewelTheme(themeManager.isDarkTheme) {
        LocalProvidersContent(window, this@ToolboxWindow, uii18n, scaffoldState, state, updateInfo)()
      }
    }
  }

  // the managers' popups and the model's messages below the current screen
  @Composable
  internal fun BottomBar(state: ModelJson) {
    // recompose when the managers signal a change
    val recomposeScope = currentRecomposeScope
    DisposableSignalSubscription { osIntegrationManager.popupChanged.subscribe { recomposeScope.invalidate() } }
    DisposableSignalSubscription { updateManager.popupChanged.subscribe { recomposeScope.invalidate() } }
    DisposableSignalSubscription { serviceManager.popupChanged.subscribe { recomposeScope.invalidate() } }
    DisposableSignalSubscription { enterpriseInviteManager.popupChanged.subscribe { recomposeScope.invalidate() } }

    Column {
      osIntegrationManager.popup?.invoke()
      updateManager.popup?.invoke()
      serviceManager.download?.invoke()
      serviceManager.upgrade?.invoke()
      enterpriseConfigManager.popup?.invoke()
      enterpriseInviteManager.popup?.invoke()
      state.conflictDescription?.let { ConflictsDetectedFrame(it, applicationManager::applyConfiguration) }
      state.unsafeProtocolMessage?.let { UnsafeProtocolMessage(it) }
    }
  }

  /**
   * Bridges the ComposeWindow to the ApplicationWindow interface. It keeps the shortcut list,
   * dispatches key events to it, and drops the window reference when the frame is closed.
   */
  class ComposeApplicationWindow(
    appWindow: ComposeWindow,
    private val focusListener: ToolboxWindowFocusListener?
  ) : ApplicationWindow {

    private var _appWindow: ComposeWindow? = appWindow

    override val window: Frame? get() = _appWindow

    /**
     * Throws NullPointerException after dispose(), when _appWindow has become null.
     */
    override val handle: Long get() = _appWindow!!.windowHandle

    private val shortcuts = mutableListOf<Shortcut>()

    /**
     * Fallback handlers keyed by event type, used by onKeyEvent when no non-preview shortcut
     * matches.
     */
    override val defaultKeyAction = mutableMapOf<KeyEventType, (KeyEvent) -> Boolean>()

    init {
      // window.dispose() in the close job fires windowClosed, which clears shortcuts and the
      // window reference here.
      appWindow.addWindowListener(object : WindowAdapter() {
        override fun windowClosed(e: WindowEvent) {
          dispose()
        }
      })
    }

    fun dispose() {
      shortcuts.clear()
      _appWindow = null
    }

    fun onPreviewKeyEvent(event: KeyEvent): Boolean {
      // Only key-down events can trigger preview shortcuts; the first match in registration order
      // runs, and the event is then reported as consumed.
      return if (event.type == KeyEventType.KeyDown) {
        shortcuts.firstOrNull { it.hotkey.matches(event) && it.isOnPreviewEvent }?.let { shortcut ->
          shortcut.action.invoke()
          true
        } ?: false
      }
      else false
    }

    fun onKeyEvent(event: KeyEvent): Boolean {
      // For example, a key-down matching no shortcut falls to defaultKeyAction[KeyDown], and with
      // no entry there the result is false. Key-up events go straight to defaultKeyAction.
      return if (event.type == KeyEventType.KeyDown) {
        shortcuts.firstOrNull { it.hotkey.matches(event) && !it.isOnPreviewEvent }?.let { shortcut ->
          shortcut.action.invoke()
          true
        } ?: defaultKeyAction[event.type]?.invoke(event) ?: false
      }
      else defaultKeyAction[event.type]?.invoke(event) ?: false
    }

    /**
     * Disables focus-loss hiding while action runs, then re-enables it on the Swing thread, 200 ms
     * later on Windows. Without a focus listener the action simply runs.
     */
    override fun preventWindowFocusLoss(action: () -> Unit) {
      if (focusListener != null) {
        focusListener.enabled = false
        action()

        GlobalScope.launch(Dispatchers.Swing) {
          if (OS.isWindows()) {
            // on Windows wait a little before re-enabling
            delay(200)
          }
          // re-enable window losing focus
          focusListener.enabled = true
        }
        return
      }
      action()
    }

    /**
     * Appends to the list, so if two shortcuts share a hotkey, the one registered first wins.
     */
    override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit): Shortcut {
      return Shortcut(hotkey = hotkey, isOnPreviewEvent = onPreviewEvent, action = action).also { shortcut ->
        shortcuts.add(shortcut)
      }
    }

    override fun removeShortcut(shortcut: Shortcut) {
      shortcuts.remove(shortcut)
    }
  }

  /**
   * Returns null when no pointer info is available or the query throws.
   */
  private fun getMouseLocation(): Point? {
    return try {
      MouseInfo.getPointerInfo()?.location?.let { Point(it.x, it.y) }
    }
    catch (ignore: Throwable) {
      // this might throw an exception on headless environments
      null
    }
  }

  /**
   * Returns the window size and top-left corner. For example, with a 1920x1080 display at the
   * origin, a bottom inset of 40, window height h and no known location on Windows, y starts at
   * 1080 and is clamped to 1040 - h. x starts at 1920 and is clamped to 1920 minus the right inset
   * minus the width, so the window sits in the bottom-right corner.
   */
  private fun fitWindowIntoScreen(location: Point): Pair<IntSize, IntOffset> {
    val (displayRect, insets) = if (location == Point.zero) {
      getDisplaySize(getMouseLocation() ?: Point.zero)
    }
    else {
      getDisplaySize(location)
    }

    // The height is the smaller of the ratio of the display height and APP_WINDOW_HEIGHT; with no
    // display rectangle it is APP_WINDOW_HEIGHT.
    val size = IntSize(
      width = APP_WINDOW_WIDTH,
      height = displayRect?.let { minOf((it.height * APP_WINDOW_HEIGHT_SCREEN_RATIO).toInt(), APP_WINDOW_HEIGHT) } ?: APP_WINDOW_HEIGHT
    )

    // A known location keeps its x; otherwise the window starts at the display's right edge, and
    // the clamp below pulls it fully inside the insets.
    val x = when {
      location != Point.zero -> location.x
      displayRect != null -> displayRect.x + displayRect.width
      else -> location.x
    }.let { x ->
      if (displayRect != null) {
        x.coerceIn(displayRect.x + insets.left, displayRect.x + displayRect.width - insets.right - size.width)
      }
      else {
        x
      }
    }

    // Without a known location, Windows anchors the window to the bottom and other systems to the
    // top, each then clamped inside the insets.
    val y = when {
      location != Point.zero -> location.y
      displayRect != null -> when {
        OS.isWindows() -> displayRect.y + displayRect.height
        // elsewhere anchor to the top of the display
        else -> displayRect.y
      }
      else -> location.y
    }.let { y ->
      if (displayRect != null) {
        y.coerceIn(displayRect.y + insets.top, displayRect.y + displayRect.height - insets.bottom - size.height)
      }
      else {
        y
      }
    }

    val offset = IntOffset(x, y)

    Logger.info(STRINGS[35] + size + STRINGS[0] + location + STRINGS[44] + offset)

    return size to offset
  }

  /**
   * Always forced, so the Windows debounce and the visibility toggle in the other overload do not
   * apply.
   */
  fun show(initialScreen: Screen = Screen.Main) {
    show(initialScreen = initialScreen, force = true)
  }

  /**
   * Hides and disposes on the Swing thread.
   */
  fun hideAndDispose() {
    if(myWindow != null) {
      SwingUtilities.invokeLater {
        myWindow?.isVisible = false
        myWindow?.dispose()
      }
    }
  }

  /**
   * Shows the window, or hides it when it is already visible and force is false.
   */
  fun show(location: Point = Point.zero, initialScreen: Screen = Screen.Main, force: Boolean = false) {
    val now = System.currentTimeMillis()

    val blockedDuration = now - lastShowStateChange

    // For example, a call 120 ms after the last change on Windows is logged and dropped unless
    // force is set.
    if (OS.isWindows() && blockedDuration < 250 && !force) {
      Logger.info(STRINGS[26] + blockedDuration + STRINGS[20])
      return
    }

    lastShowStateChange = now

    if (location != Point.zero) {
      lastKnownLocation = location
    }

    // All window work runs on the Swing event thread.
    SwingUtilities.invokeLater {
      // create lazily
      myWindow?.let { window ->
        Logger.debug(STRINGS[13])

        // Cancelling the pending close keeps the hidden window alive for reuse.
        closeWindowJob?.cancel()
        closeWindowJob = null

        // A visible window with force false is hidden again, so repeated unforced calls toggle it.
        if (force || !window.isVisible) {
          if (lastKnownLocation != Point.zero) {
            val (size, location) = fitWindowIntoScreen(lastKnownLocation)
            window.setLocation(location.x, location.y)
            window.setSize(size.width, size.height)
          }

          // show and bring to front
          window.isVisible = true
          window.toFront()

          setupWindowPlatformSpecific(window, settingsManager.settings.value.ui.windowMode)

          if (OS.isMac()) {
            NativeInteropMacOs.allowActivation()
          }

          onWindowShown()
        }
        else {
          hideWindow(window = window)
        }

        return@invokeLater
      }

      if (OS.isMac()) {
        NativeInteropMacOs.allowActivation()
      }

      create(initialScreen)

      // Only when not in window mode is onWindowShown called here after creating the window.
      if (!settingsManager.settings.value.ui.windowMode) {
        onWindowShown()
      }
    }
  }

  /**
   * Hides at once and calls onWindowHidden, then disposes after the reuse timeout unless show()
   * cancels the job first.
   */
  private fun hideWindow(window: ComposeWindow) {
    Logger.info(STRINGS[2])

    // An already hidden window gets no new close job and no onWindowHidden call.
    if (!window.isVisible) return

    closeWindowJob?.cancel()

    // Runs on the Swing dispatcher within this scope; a later hideWindow cancels and replaces it.
    closeWindowJob = launch(Dispatchers.Swing) {
      if (!settingsManager.settings.value.ui.windowMode) {
        // if we have timeout, wait it out before really closing the window
        max(settingsManager.settings.value.internal.reuseWindowTimeoutMillis, 0L).let { timeout -> delay(timeout) }
      }

      Logger.debug(HideWindowStrings.STRINGS[2])

      try {
        window.isVisible = false
        window.dispose()
      }
      catch (e: Throwable) {
        Logger.error(e, HideWindowStrings.STRINGS[0]!!)
      }

      // Errors while removing the listener are swallowed by runCatching.
      focusListener?.let {
        kotlin.runCatching { window.removeWindowFocusListener(it) }
      }

      // Clearing these fields makes the next show() build a fresh window through create().
      focusListener = null
      composeApplicationWindow?.dispose()
      composeApplicationWindow = null
      myWindow = null
      closeWindowJob = null

      // let the GC reclaim the disposed window
      launch(Dispatchers.IO) {
        System.gc()
      }
    }

    window.isVisible = false

    onWindowHidden()
  }

  /**
   * Registers the global hotkeys on the given window. Each action reads navigator and settings
   * when it fires, except the kitchen sink check, which reads settings once at registration.
   */
  private fun addApplicationShortcuts(
    window: ComposeApplicationWindow, navigator: Navigator,
    applicationManager: ApplicationManager, settingsManager: SettingsManager
  ) {
    // Back leaves Settings for Main; on any other screen it hides the window.
    window.addShortcut(
      hotkey = NavigateBack,
      onPreviewEvent = false,
      action = {
        when (navigator.current.value) {
          is Screen.Settings -> navigator.navigate(Screen.Main)
          else -> (window.window as? ComposeWindow)?.let { hideWindow(window = it) }
        }
      }
    )

    window.addShortcut(
      hotkey = NavigateToSettings,
      action = {
        statisticsManager.event(Counters.UI.SelfSettings, EventAction.open + EventGenerator.hotkey)
        navigator.navigate(Screen.Settings())
      }
    )

    // The kitchen sink hotkey exists only in snapshot builds or when the internal setting allows
    // it at registration time.
    if (Build.isSNAPSHOT || settingsManager.settings.value.internal.allowKitchenSink) {
      window.addShortcut(
        hotkey = NavigateToKitchenSink,
        action = {
          navigator.back()

          if (navigator.current.value !== Screen.KitchenSink) {
            navigator.navigate(Screen.KitchenSink)
          }
        }
      )
    }

    window.addShortcut(
      hotkey = CheckForUpdates,
      action = {
        launch {
          applicationManager.checkForUpdateSync(triggeredByUser = true)
        }
      }
    )

    window.addShortcut(
      hotkey = QuitApp,
      action = ApplicationShortcutsExit(window, this)
    )
  }

  /**
   * Picks the monitor whose bounds contain location, or else the first monitor, with its screen
   * insets. Any failure, including having no screen devices, yields a null rectangle and zero
   * insets, which makes fitWindowIntoScreen skip clamping.
   */
  private fun getDisplaySize(location: Point): Pair<Rectangle?, Insets> {
    return try {
      val graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment()

      // find monitor configuration that contains the location or use the first one
      graphicsEnvironment.screenDevices.map {
        it.defaultConfiguration
      }.apply {
        Logger.info(STRINGS[8] + joinToString { it.bounds.toString() })
      }.let { monitorConfigs ->
        monitorConfigs.firstOrNull { it.bounds.contains(location.x, location.y) } ?: monitorConfigs.first()
      }.let { gc ->
        gc.bounds to (Toolkit.getDefaultToolkit().getScreenInsets(gc) ?: Insets(0, 0, 0, 0))
      }.also {
        Logger.info(STRINGS[39] + it.first + STRINGS[46] + it.second + STRINGS[22] + location)
      }
    }
    catch (e: Throwable) {
      Logger.warn(STRINGS[24] + e.message)
      null to Insets(0, 0, 0, 0)
    }
  }

  // encoded texts used while hiding the window, decoded on first use
  private object HideWindowStrings {
    /**
     * As a Kotlin object, the table is decoded on first access of STRINGS, not at class load.
     */
    val STRINGS: Array<String?> = arrayOfNulls<String>(3).also { table ->
      decodeSegment("", 29, 88, table, 0, 9, intArrayOf(12, 105, 18, 90, 22, 103, 9))
    }
  }

  companion object {
    /**
     * Seven keys, matching the i % 7 indexing in decodeChars.
     */
    private val MAIN_KEYS = intArrayOf(41, 52, 28, 71, 110, 92, 97)

    // encoded texts used by this window, decoded when the class is loaded
    private val STRINGS: Array<String?> = arrayOfNulls<String>(48).also { table ->
      val next = decodeSegment("", 4, 58, table, 0, 0x61, MAIN_KEYS)
      decodeSegment("", 13, 72, table, next, 0x61, MAIN_KEYS)
    }
  }
}

// Decodes length-prefixed entries of an encoded text into the table, returns the next free slot
private fun decodeSegment(
  encoded: String,
  firstLength: Int,
  key: Int,
  table: Array<String?>,
  start: Int,
  maskKey: Int,
  keys: IntArray
): Int {
  var count = start
  var length = firstLength
  var index = 0
  // Empty input fills the whole table, not only from start, and reports no slots used.
  if (encoded.isEmpty()) { table.fill(""); return start }
  // The first entry has length firstLength; each later entry is preceded by one character whose
  // code is its length. For example, with firstLength 3, a text made of three characters, a
  // character with code 2 and two more characters fills two slots and returns start + 2.
  while (true) {
    table[count++] = decodeChars(key, toMaskedChars(encoded.substring(index, index + length), maskKey), keys)
    index += length
    if (index >= encoded.length) return count
    length = encoded[index].code
    index++
  }
}

/**
 * Only a one-character entry has its character XORed with maskKey; longer entries pass through
 * unchanged.
 */
private fun toMaskedChars(text: String, maskKey: Int): CharArray {
  val chars = text.toCharArray()
  if (chars.size < 2) {
    chars[0] = (chars[0].code xor maskKey).toChar()
  }
  return chars
}

/**
 * Each character i is XORed with key xor keys[i % 7], so index 8 uses keys[1]; the result is
 * interned.
 */
private fun decodeChars(key: Int, chars: CharArray, keys: IntArray): String {
  for (i in chars.indices) {
    chars[i] = (chars[i].code xor (key xor keys[i % 7])).toChar()
  }
  return String(chars).intern()
}
