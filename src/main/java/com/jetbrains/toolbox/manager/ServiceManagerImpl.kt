/*
 * Keeps the connected instances in a persisted state flow and mirrors it into per-service flows
 * and one combined instance flow. Every change takes the changing mutex, reads state.value, builds
 * a new ServicesState, and passes it to update, which stores it and has publish rebuild the
 * instance lists. Network work (requestInfo, sign-in) runs before the lock is taken, so a slow
 * address never blocks other changes. Instances are matched by the URL the address reports about
 * itself, so connecting a known instance again adds nothing.
 */
package com.jetbrains.toolbox.manager

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.PersistentStateFlow
import com.jetbrains.toolbox.ServerRequests
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.DataloreServiceInstance
import com.jetbrains.toolbox.datamodel.DataloreServiceInstanceConfig
import com.jetbrains.toolbox.datamodel.Launcher
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.ServiceProductOverview
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstanceConfig
import java.io.IOException
import java.net.URI
import java.nio.file.Path
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import org.tinylog.kotlin.Logger

/**
 * The services: Space organizations, connected at the address the user gives, and data notebook servers, connected at
 * [dataloreUrl]. Connecting asks the address for its description (`<address>/info`: name and address); the connected
 * instances are kept in [SERVICES_FILE] in [dataDirectory]. A bare name as address stands for the instance of that
 * name on [serverUrl] (`<serverUrl>/services/<name>`).
 */
class ServiceManagerImpl(
    private val serverUrl: String,
    dataDirectory: Path = StandardPaths.appLocalDataPath,
    private val dataloreUrl: String = "$serverUrl/services/$DATALORE_SERVICE_ID",
    /** Signs the user in to a Space organization before it is connected. */
    private val spaceAccount: SpaceAccountProviderImpl? = null,
) : ServiceManager, CoroutineScope by CoroutineScope(SupervisorJob() + Dispatchers.Default) {
    /**
     * Built from the file path, a serializer and a factory for the empty state, which starts with
     * no instances of either service.
     */
    private val state =
        PersistentStateFlow(dataDirectory.resolve(SERVICES_FILE), ServicesState.serializer()) { ServicesState() }

    private val spaceService = ServiceImpl<SpaceServiceInstance>(
        SPACE_SERVICE_ID, "space", requiresLogin = true,
        ServiceInfo(
            id = SPACE_SERVICE_ID,
            name = "Space",
            description = "Your organization's repositories, reviews and chats",
            iconUrl = svgDataUrl("<rect x='2' y='2' width='20' height='20' rx='4' fill='#7B4FD6'/>"),
            productOverview = ServiceProductOverview(
                htmlDescription = "<p>Connect your organization to see its repositories among your projects " +
                    "and clone them with your tools.</p>",
            ),
        ),
    )

    private val dataloreService = ServiceImpl<DataloreServiceInstance>(
        DATALORE_SERVICE_ID, "datalore", requiresLogin = false,
        ServiceInfo(
            id = DATALORE_SERVICE_ID,
            name = "Data notebooks",
            description = "Notebooks for data analysis in the browser",
            iconUrl = svgDataUrl("<circle cx='12' cy='12' r='10' fill='#1E9E8A'/>"),
            productOverview = ServiceProductOverview(
                htmlDescription = "<p>Connect the notebook server to open it from here.</p>",
            ),
        ),
    )

    override val services: List<Service<out ServiceInstance>> = listOf(spaceService, dataloreService)

    /**
     * Concatenation of both services' instance lists, with space instances always first; publish
     * is the only writer.
     */
    private val instances = MutableStateFlow<List<ServiceInstance>>(emptyList())

    override val serviceInstances: StateFlow<List<ServiceInstance>> = instances.asStateFlow()

    /** The services' applications are installed from their own pages, so nothing is downloaded here. */
    override val download: (@Composable () -> Unit)? = null

    override val upgrade: (@Composable () -> Unit)? = null

    override val popupChanged = Signal<Unit>(this)

    /**
     * Serializes each read-modify-write of state, so two concurrent connects, or a connect and a
     * disconnect, cannot overwrite each other's change.
     */
    private val changing = Mutex()

    /**
     * Loads the stored instances into the flows at construction. It must stay below instances,
     * spaceService and dataloreService, because initializers and init blocks run top-down and
     * publish reads all three.
     */
    init {
        publish(state.value)
    }

    /**
     * Only DATALORE_SERVICE_ID is accepted; any other id throws IllegalArgumentException. The
     * instance URL comes from the server's info answer rather than from dataloreUrl, so the same
     * server reached under another address is still recognized. An existing instance with that URL
     * is reused, otherwise a new one gets a random UUID, and in both cases the instance is then
     * opened in the browser.
     */
    override suspend fun connect(serviceId: String, config: DataloreServiceConfig) {
        require(serviceId == DATALORE_SERVICE_ID) { "The service $serviceId is connected with a sign-in" }
        // the UI has no error display for this service: a server out of reach is logged
        val info = try {
            requestInfo(dataloreUrl)
        } catch (e: IOException) {
            Logger.error(e) { "Cannot connect $dataloreUrl" }
            return
        }
        val instance = changing.withLock {
            val existing = state.value.datalore.firstOrNull { it.instanceUrl == info.url }
            if (existing == null) {
                val added = DataloreServiceInstanceConfig(UUID.randomUUID().toString(), info.name, info.url)
                update(state.value.copy(datalore = state.value.datalore + added))
            }
            // update has already run publish, or an earlier publish holds the existing entry, so
            // an instance with this URL is present in the flow.
            dataloreService.serviceInstances.value.first { it.instanceUrl == info.url }
        }
        // the server's page signs the user in
        config.osIntegrationManager.openService(instance, Launcher.Browser)
    }

    /**
     * Fetches the info first. When spaceAccount is set, it signs in at the reported URL and stops
     * without adding anything if signIn returns null. Without spaceAccount the instance is added
     * with no sign-in. Failures from requestInfo propagate to the caller.
     */
    override suspend fun connectSpace(address: String) {
        val info = requestInfo(address)
        if (spaceAccount != null && spaceAccount.signIn(info.url) == null) return
        changing.withLock {
            // withLock is inline, so this return leaves connectSpace and the lock is still
            // released; an already connected URL adds nothing.
            if (state.value.space.any { it.instanceUrl == info.url }) return
            val added = SpaceServiceInstanceConfig(
                id = UUID.randomUUID().toString(),
                name = info.name,
                instanceUrl = info.url,
                domain = domainOf(info.url),
            )
            update(state.value.copy(space = state.value.space + added))
        }
    }

    override suspend fun repositories(instance: SpaceServiceInstance): List<ServiceRepository> =
        ServerRequests.get(URI(instance.instanceUrl.trimEnd('/') + "/repos"), ListSerializer(ServiceRepository.serializer()))

    /**
     * Removes every entry with this id from both lists; an unknown id leaves the lists unchanged
     * but still writes and publishes them.
     */
    override suspend fun disconnect(instanceId: String) {
        changing.withLock {
            val current = state.value
            update(ServicesState(current.space.filterNot { it.id == instanceId }, current.datalore.filterNot { it.id == instanceId }))
        }
    }

    /** The description at [address]; fails when the address is empty, or doesn't answer with one. */
    private suspend fun requestInfo(address: String): InstanceInfo {
        val trimmed = address.trim().trimEnd('/')
        if (trimmed.isEmpty()) throw IllegalArgumentException("The address is empty")
        val base = when {
            "://" in trimmed -> trimmed
            trimmed.none { it == '.' || it == ':' || it == '/' } -> "${serverUrl.trimEnd('/')}/services/$trimmed"
            else -> "https://$trimmed"
        }
        // Cancellation is rethrown unchanged so coroutine cancellation keeps working. Every other
        // failure, including a bad URI or an answer that cannot be decoded, becomes an IOException
        // naming the trimmed address, which connect catches.
        return try {
            ServerRequests.get(URI("$base/info"), InstanceInfo.serializer())
        } catch (e: CancellationException) {
            throw e
        } catch (@Suppress("TooGenericExceptionCaught") e: Exception) {
            throw IOException("Cannot reach $trimmed", e)
        }
    }

    /**
     * Callers hold changing; the state is stored before publishing so the flows never show
     * instances that are not in state.
     */
    private fun update(newState: ServicesState) {
        state.value = newState
        publish(newState)
    }

    /** Shows the instances of [newState], keeping the objects of those that stay. */
    private fun publish(newState: ServicesState) {
        // Instance objects whose config equals (==) a new config are kept, so collectors see the
        // same objects for unchanged entries. Order follows the stored lists. Example: removing
        // the second of three configs keeps the first and third objects.
        spaceService.instances.value = newState.space.map { config ->
            spaceService.instances.value.firstOrNull { it.config == config } ?: SpaceServiceInstance(spaceService, config)
        }
        dataloreService.instances.value = newState.datalore.map { config ->
            dataloreService.instances.value.firstOrNull { it.config == config } ?: DataloreServiceInstance(dataloreService, config)
        }
        instances.value = spaceService.instances.value + dataloreService.instances.value
    }

    /**
     * info never changes after construction; instances is written only by the enclosing publish.
     */
    private class ServiceImpl<T : ServiceInstance>(
        override val id: String,
        override val fusId: String,
        override val requiresLogin: Boolean,
        info: ServiceInfo,
    ) : Service<T> {
        override val info: StateFlow<ServiceInfo> = MutableStateFlow(info)

        val instances = MutableStateFlow<List<T>>(emptyList())

        override val serviceInstances: StateFlow<List<T>> = instances.asStateFlow()
    }

    /**
     * The persisted shape; the empty-list defaults let a stored object that lacks either list
     * still decode.
     */
    @Serializable
    private data class ServicesState(
        val space: List<SpaceServiceInstanceConfig> = emptyList(),
        val datalore: List<DataloreServiceInstanceConfig> = emptyList(),
    )

    /** What an instance tells about itself. */
    @Serializable
    private data class InstanceInfo(val name: String, val url: String)

    companion object {
        const val SERVICES_FILE = "services.json"

        const val DATALORE_SERVICE_ID = "datalore"

        /** The address without its scheme, e.g. `acme.example.org/team`. */
        private fun domainOf(url: String): String = url.substringAfter("://").trimEnd('/')

        /**
         * Wraps the shape in a 24 by 24 SVG element, encodes it as UTF-8 and then Base64, and adds
         * the data URL prefix, so the icon needs no network request.
         */
        private fun svgDataUrl(shape: String): String =
            "data:image/svg+xml;base64," + Base64.getEncoder().encodeToString(
                "<svg xmlns='http://www.w3.org/2000/svg' width='24' height='24' viewBox='0 0 24 24'>$shape</svg>"
                    .toByteArray(Charsets.UTF_8),
            )
    }
}
