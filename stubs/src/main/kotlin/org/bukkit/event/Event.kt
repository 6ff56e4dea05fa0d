// Stand-in for the server API's org.bukkit.event package: events, listeners and the handler annotation.
package org.bukkit.event

abstract class Event

interface Cancellable {
    var isCancelled: Boolean
}

interface Listener

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class EventHandler(val ignoreCancelled: Boolean = false)
