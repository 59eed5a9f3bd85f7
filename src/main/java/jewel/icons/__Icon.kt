/*
 * Gathers every Icon extension property into one list, which is built on the first read of
 * AllIcons and kept in a file-level variable. Later reads return that same list instance. Each
 * entry comes from its icon's own getter, and each getter caches its own ImageVector, so the first
 * read here also builds every icon once.
 */
package jewel.icons

import androidx.compose.ui.graphics.vector.ImageVector
import jewel.icons.icon.account
import jewel.icons.icon.bell
import jewel.icons.icon.Blog
import jewel.icons.icon.Checkmark
import jewel.icons.icon.Clear
import jewel.icons.icon.ContextHelp
import jewel.icons.icon.Copy
import jewel.icons.icon.Delete
import jewel.icons.icon.Directory
import jewel.icons.icon.Documentation
import jewel.icons.icon.Download
import jewel.icons.icon.Drag
import jewel.icons.icon.Error
import jewel.icons.icon.Expand
import jewel.icons.icon.ExternalLink
import jewel.icons.icon.Favorite
import jewel.icons.icon.FavoriteOutlined
import jewel.icons.icon.Feedback
import jewel.icons.icon.Gift
import jewel.icons.icon.Global
import jewel.icons.icon.Help
import jewel.icons.icon.Home
import jewel.icons.icon.Info
import jewel.icons.icon.issueTracker
import jewel.icons.icon.link
import jewel.icons.icon.Lock
import jewel.icons.icon.More
import jewel.icons.icon.Search
import jewel.icons.icon.Settings
import jewel.icons.icon.Slack
import jewel.icons.icon.Twitter
import jewel.icons.icon.Warning
import jewel.icons.icon.WhatsNew
import jewel.icons.icon.YouTube

/**
 * Cached list of all icons
 *
 */
private var __AllIcons: List<ImageVector>? = null

/**
 * jewel all icons
 *
 */
val Icon.AllIcons: List<ImageVector>
    get() {
        // After the first read, the cached list is returned without touching any icon getter
        // again.
        if (__AllIcons != null) {
            return __AllIcons!!
        }
        // This order is the order callers see. A new icon needs both an import above and an entry
        // here, or it will be absent from the list.
        __AllIcons = listOf(
            account,
            bell,
            Blog,
            Checkmark,
            Clear,
            ContextHelp,
            Copy,
            Delete,
            Directory,
            Documentation,
            Download,
            Drag,
            Error,
            Expand,
            ExternalLink,
            Favorite,
            FavoriteOutlined,
            Feedback,
            Gift,
            Global,
            Help,
            Home,
            Info,
            issueTracker,
            link,
            Lock,
            More,
            Search,
            Settings,
            Slack,
            Twitter,
            Warning,
            WhatsNew,
            YouTube,
        )
        // The variable was assigned just above, so the non-null assertion holds here.
        return __AllIcons!!
    }
