/*
 * Builds the field map of a statistics event. Every enum field, and EventData itself, is an
 * EventField, and plus merges their maps so that fields chain from left to right. For example,
 * EventAction.open + EventSource.header gives {action=open, source=header}.
 */
package com.jetbrains.toolbox.analytics

/**
 * A part of a statistics event: an action, a generator, a source, ... Parts combine with `+` into an [EventData].
 */
interface EventField {
    val eventData: EventData

    operator fun plus(other: EventField): EventData = eventData + other
}

/**
 * The fields of a statistics event.
 */
class EventData private constructor(val fields: Map<String, Any?>) : EventField {
    constructor(vararg fields: Pair<String, Any?>) : this(fields.toMap())

    override val eventData: EventData
        get() = this

    /**
     * Map plus lets the right side win on a duplicate key, so Tool("a") + Tool("b") keeps tool=b.
     */
    override operator fun plus(other: EventField): EventData = EventData(fields + other.eventData.fields)

    /**
     * Equality and hash follow only the field map, so two events with the same fields are equal
     * whatever order they were built in.
     */
    override fun equals(other: Any?): Boolean = other is EventData && other.fields == fields

    override fun hashCode(): Int = fields.hashCode()

    override fun toString(): String = fields.toString()

    companion object {
        fun Tool(applicationType: String) = EventData("tool" to applicationType)

        fun Build(build: String) = EventData("build" to build)

        fun Service(serviceId: String) = EventData("service" to serviceId)

        fun Link(type: String) = EventData("link" to type)
    }
}
