/*
 * Keeps the machine's organization configuration by combining an administrator file, read once
 * when the instance is built, with the user's own choice, which is persisted through a
 * PersistentStateFlow. solidConfig is computed at start and again on every setUserConfig, and the
 * administrator's configuration always takes precedence. While one is present, accepting or
 * leaving only changes what is stored. Both sources are converted through MachineConfigJson, and
 * any read or conversion failure is logged and treated as no configuration.
 */
package com.jetbrains.toolbox.enterprise

import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import com.jetbrains.toolbox.PersistentStateFlow
import com.jetbrains.toolbox.StandardPaths
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import org.tinylog.kotlin.Logger

/**
 * The organization's configuration: the one the user accepted from a link is kept in [CONFIG_FILE] in
 * [dataDirectory]; a configuration an administrator put at [adminConfigFile] (same form) wins over it and can't be
 * left.
 */
class EnterpriseConfigManagerImpl(
    dataDirectory: Path = StandardPaths.appLocalDataPath,
    adminConfigFile: Path? = null,
) : EnterpriseConfigManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /**
     * Read only during construction, so later edits to the file are not seen by this instance; a
     * missing or unreadable file gives null.
     */
    private val adminConfig: TbeMachineConfig? = adminConfigFile?.let { readAdminConfig(it) }

    private val userConfig =
        PersistentStateFlow(dataDirectory.resolve(CONFIG_FILE), MachineConfigJson.serializer().nullable) { null }

    /**
     * If the stored user entry no longer converts (for example because of a bad certificate), read
     * gives null, so the machine starts unmanaged although the entry is still stored.
     */
    private val mutableSolidConfig = MutableStateFlow(adminConfig ?: userConfig.value?.let { read(it) })
    override val solidConfig: StateFlow<TbeMachineConfig?> = mutableSolidConfig

    override val hasAdminLevelConfig: Boolean
        get() = adminConfig != null

    override val popup: (@Composable () -> Unit)? = null

    override suspend fun acceptConfigFromLink(suggestion: ToolboxEnterpriseMachineConfigSuggestion) {
        setUserConfig(suggestion.config)
    }

    override suspend fun leaveOrganization() {
        setUserConfig(null)
    }

    /**
     * Synchronized so the stored choice and the published configuration are always written as a
     * pair by the same call, never mixed from two concurrent calls.
     */
    @Synchronized
    private fun setUserConfig(config: TbeMachineConfig?) {
        userConfig.value = config?.let { MachineConfigJson.of(it) }
        // With an administrator configuration present this assignment keeps the same value, so
        // leaving stores null but solidConfig stays the administrator's.
        mutableSolidConfig.value = adminConfig ?: config
    }

    private fun read(json: MachineConfigJson): TbeMachineConfig? =
        try {
            // Throws when a certificate string cannot be parsed, which the catch below turns into
            // null.
            json.toConfig()
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Logger.warn(e) { "Cannot read the organization's configuration" }
            null
        }

    private fun readAdminConfig(file: Path): TbeMachineConfig? =
        try {
            if (Files.exists(file)) {
                read(json.decodeFromString(MachineConfigJson.serializer(), Files.readString(file)))
            } else {
                null
            }
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            Logger.warn(e) { "Cannot read the administrator's configuration $file" }
            null
        }

    companion object {
        const val CONFIG_FILE = "organization.json"
        private val json = Json { ignoreUnknownKeys = true }
    }
}
