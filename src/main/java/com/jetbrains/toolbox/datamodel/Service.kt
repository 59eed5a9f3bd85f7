/*
 * Models online services and the instances a user has connected to them. A Service exposes its
 * description and its instance list as StateFlows, so readers always see a current value and can
 * observe later changes. Each ServiceInstance points back to its parent service. The Space and
 * Datalore instances wrap a serializable config and read their id, name and address from it on
 * every access, so the config holds all of their stored state. matches ignores case and accepts a
 * hit in either the name or the address; for example, filter "acme" matches a name "Acme Team",
 * and a null or blank filter matches every instance.
 */
package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.OSIntegrationManager
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.Serializable

/**
 * A kind of online service (Space, Datalore, ...) and the instances of it the user connected.
 */
interface Service<T : ServiceInstance> {
    /**
     * This identifies the service itself; statistics events use fusId instead.
     */
    val id: String
    /** The id of the service in statistics events. */
    val fusId: String
    /** Whether connecting an instance needs a sign-in. */
    val requiresLogin: Boolean
    /**
     * A StateFlow always holds a value, so the description can be read without waiting and can be
     * replaced later.
     */
    val info: StateFlow<ServiceInfo>
    /**
     * The list is typed by the instance class, so a Space service lists only SpaceServiceInstance
     * objects.
     */
    val serviceInstances: StateFlow<List<T>>
}

/**
 * A connected instance of a [Service].
 */
interface ServiceInstance {
    val id: String
    val name: String
    val instanceUrl: String
    /**
     * The star projection lets an instance refer to its service without knowing the service's
     * instance type.
     */
    val parent: Service<*>

    /** Whether the instance is shown for the filter text; every instance is for an empty filter. */
    fun matches(filter: String?): Boolean =
        filter.isNullOrBlank() || name.contains(filter, ignoreCase = true) || instanceUrl.contains(filter, ignoreCase = true)
}

/**
 * An organization on Space.
 */
class SpaceServiceInstance(
    override val parent: Service<SpaceServiceInstance>,
    val config: SpaceServiceInstanceConfig,
) : ServiceInstance {
    /**
     * Every property reads config on each access, and config is a val, so these values are fixed
     * when the instance is constructed.
     */
    override val id: String
        get() = config.id
    override val name: String
        get() = config.name
    override val instanceUrl: String
        get() = config.instanceUrl
    /** The domain of the organization, e.g. `acme.jetbrains.space`. */
    val domain: String
        get() = config.domain
    /**
     * Null when the config has no logo.
     */
    val logoUrl: String?
        get() = config.logoUrl
}

/**
 * The persisted part of a [SpaceServiceInstance].
 */
@Serializable
data class SpaceServiceInstanceConfig(
    val id: String,
    val name: String,
    val instanceUrl: String,
    val domain: String,
    val logoUrl: String? = null,
)

/**
 * A connected Datalore server.
 */
class DataloreServiceInstance(
    override val parent: Service<DataloreServiceInstance>,
    val config: DataloreServiceInstanceConfig,
) : ServiceInstance {
    /**
     * The same delegation as for Space; Datalore configs carry no domain or logo.
     */
    override val id: String
        get() = config.id
    override val name: String
        get() = config.name
    override val instanceUrl: String
        get() = config.instanceUrl
}

/**
 * The persisted part of a [DataloreServiceInstance].
 */
@Serializable
data class DataloreServiceInstanceConfig(
    val id: String,
    val name: String,
    val instanceUrl: String,
)

/**
 * What connecting a Datalore server needs: the desktop integration that opens its sign-in page.
 */
class DataloreServiceConfig(val osIntegrationManager: OSIntegrationManager)

/**
 * How a service instance is opened.
 */
enum class Launcher {
    Browser,
    DesktopApp,
}

/**
 * The description of a service.
 */
@Serializable
data class ServiceInfo(
    val id: String,
    val name: String,
    val description: String = "",
    val descriptionTranslated: String? = null,
    val iconUrl: String = "",
    val productOverview: ServiceProductOverview = ServiceProductOverview(),
)

@Serializable
data class ServiceProductOverview(
    val htmlDescription: String = "",
    val htmlDescriptionTranslated: String? = null,
    val additionalLinks: List<ServiceLink> = emptyList(),
)

/**
 * A link about a service, with its translations where there are any.
 */
@Serializable
data class ServiceLink(
    val type: String,
    val name: String,
    val nameTranslated: String? = null,
    val link: String,
    val linkTranslated: String? = null,
)
