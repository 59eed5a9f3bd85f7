/*
 * Declares the contract for connecting and disconnecting online service instances. It exposes the
 * fixed list of services and a flow of all connected instances. It also offers optional
 * composables for download and upgrade popups, whose changes are announced through popupChanged.
 * Connecting and listing repositories are suspending calls, and the manager is itself a coroutine
 * scope. The space extension finds the service by SPACE_SERVICE_ID and casts it, so it throws
 * NoSuchElementException when services holds no such entry.
 */
package com.jetbrains.toolbox.manager

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.Signal
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/** The [Service.id] of Space. */
const val SPACE_SERVICE_ID: String = "space"

/**
 * Connects and disconnects the online services' instances (Space organizations, Datalore servers).
 */
interface ServiceManager : CoroutineScope {
    /** The services that can be connected. */
    val services: List<Service<out ServiceInstance>>

    /** The connected instances of all services. */
    val serviceInstances: StateFlow<List<ServiceInstance>>

    /** What the manager shows at the bottom of the window while it downloads a service's application, if anything. */
    val download: (@Composable () -> Unit)?

    /** What the manager shows at the bottom of the window when a service's application should be upgraded. */
    val upgrade: (@Composable () -> Unit)?

    /** Fired when [download] or [upgrade] changed. */
    val popupChanged: Signal<Unit>

    /**
     * Linear search by id that returns the first match, so with duplicate ids the earlier entry in
     * services wins; returns null when nothing matches.
     */
    fun getService(id: String): Service<*>? = services.firstOrNull { it.id == id }

    /** Connects an instance of the service [serviceId] with [config]. */
    suspend fun connect(serviceId: String, config: DataloreServiceConfig)

    /** Connects the Space organization at [address]; fails when the address is empty or doesn't answer. */
    suspend fun connectSpace(address: String)

    /** The repositories of the Space organization [instance], which its projects are cloned from. */
    suspend fun repositories(instance: SpaceServiceInstance): List<ServiceRepository>

    suspend fun disconnect(instanceId: String)
}

/** The Space service. */
@Suppress("UNCHECKED_CAST")
val ServiceManager.space: Service<SpaceServiceInstance>
    get() = services.first { it.id == SPACE_SERVICE_ID } as Service<SpaceServiceInstance>
