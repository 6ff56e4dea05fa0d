// Stand-in for the server API's org.bukkit.scheduler package: the scheduler the plug-in hands tasks to.
package org.bukkit.scheduler

import org.bukkit.plugin.Plugin

interface BukkitScheduler {
    /** Runs on the main thread at the next tick. */
    fun runTask(plugin: Plugin, task: Runnable)

    /** Runs on the main thread after the given number of ticks. */
    fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long)
}
