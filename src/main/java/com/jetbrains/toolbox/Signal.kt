/*
 * Provides a small event source whose handlers live in a copy-on-write list, so adding or removing
 * a handler while fire iterates is allowed. fire runs the handlers one after the other in the
 * caller's coroutine and logs their failures. emit launches that same loop in the signal's scope
 * and returns its Job. The Unit extensions drop the argument for signals that carry no value.
 */
package com.jetbrains.toolbox

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * A handle of a handler registered on a [Signal]; [unsubscribe] removes it.
 */
fun interface Subscription<T> {
    fun unsubscribe()
}

/**
 * An event source: handlers registered with [invoke] or [subscribe] are called with every value passed to [fire] or
 * [emit], in the order they were registered, until their [Subscription] is unsubscribed.
 */
class Signal<T>(
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    private val handlers = CopyOnWriteArrayList<suspend (T) -> Unit>()

    /**
     * Registers a handler that is called (in a coroutine) for every value.
     */
    operator fun invoke(handler: suspend (T) -> Unit): Subscription<T> {
        // a wrapper of our own, so that the same handler registered twice is removed once per subscription
        val entry: suspend (T) -> Unit = { handler(it) }
        handlers.add(entry)
        return Subscription { handlers.remove(entry) }
    }

    /**
     * Registers a plain listener that is called for every value.
     */
    fun subscribe(listener: (T) -> Unit): Subscription<T> = invoke { listener(it) }

    val hasSubscribers: Boolean
        get() = handlers.isNotEmpty()

    /**
     * Calls every registered handler with [value], one after the other. A failing handler does not stop the others.
     */
    suspend fun fire(value: T) {
        // The iterator is a snapshot, so a handler added or removed during this loop doesn't
        // change which handlers receive this value.
        for (handler in handlers) {
            try {
                handler(value)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (@Suppress("TooGenericExceptionCaught") e: Throwable) {
                Logger.error(e) { "Signal handler failed" }
            }
        }
    }

    /**
     * Like [fire], without waiting: the handlers run in this signal's scope.
     */
    fun emit(value: T): Job = scope.launch { fire(value) }
}

/** Fires a signal that carries no value. */
suspend fun Signal<Unit>.fire() = fire(Unit)

/** Emits a signal that carries no value. */
fun Signal<Unit>.emit(): Job = emit(Unit)
