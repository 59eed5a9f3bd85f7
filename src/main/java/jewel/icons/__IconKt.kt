package jewel.icons

import androidx.compose.ui.graphics.vector.ImageVector
import jewel.isFlagCleared
import jewel.setFlag
import jewel.icons.icon.account
import jewel.icons.icon.bell
import jewel.icons.icon.blog
import jewel.icons.icon.checkmark
import jewel.icons.icon.clear
import jewel.icons.icon.contextHelp
import jewel.icons.icon.copy
import jewel.icons.icon.delete
import jewel.icons.icon.directory
import jewel.icons.icon.documentation
import jewel.icons.icon.download
import jewel.icons.icon.drag
import jewel.icons.icon.error
import jewel.icons.icon.expand
import jewel.icons.icon.externalLink
import jewel.icons.icon.favorite
import jewel.icons.icon.favoriteOutlined
import jewel.icons.icon.feedback
import jewel.icons.icon.gift
import jewel.icons.icon.global
import jewel.icons.icon.help
import jewel.icons.icon.home
import jewel.icons.icon.info
import jewel.icons.icon.issueTracker
import jewel.icons.icon.link
import jewel.icons.icon.lock
import jewel.icons.icon.more
import jewel.icons.icon.search
import jewel.icons.icon.settings
import jewel.icons.icon.slack
import jewel.icons.icon.twitter
import jewel.icons.icon.warning
import jewel.icons.icon.whatsNew
import jewel.icons.icon.youTube

/**
 * Cached list of all icons
 *
 */
private var __AllIcons: List<ImageVector>? = null

/**
 * jewel all icons
 *
 */
val Icon.allIcons: List<ImageVector>
    get() {
        val savedArray = array
        if (__AllIcons != null) {
            return __AllIcons!!
        }
        __AllIcons = listOf(
            account,
            bell,
            blog,
            checkmark,
            clear,
            contextHelp,
            copy,
            delete,
            directory,
            documentation,
            download,
            drag,
            error,
            expand,
            externalLink,
            favorite,
            favoriteOutlined,
            feedback,
            gift,
            global,
            help,
            home,
            info,
            issueTracker,
            link,
            lock,
            more,
            search,
            settings,
            slack,
            twitter,
            warning,
            whatsNew,
            youTube,
        )
        if (savedArray != null) setFlag(isFlagCleared())
        return __AllIcons!!
    }
