// Stand-in for the server itself (v1_16_R1): its worlds, plug-ins, scheduler, command map and players, and its start.
package org.bukkit.craftbukkit.v1_16_R1

import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.concurrent.thread
import net.minecraft.server.v1_16_R1.EntityPlayer
import net.minecraft.server.v1_16_R1.WorldServer
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarFlag
import org.bukkit.boss.BarStyle
import org.bukkit.boss.BossBar
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.command.SimpleCommandMap
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginManager
import org.bukkit.scheduler.BukkitScheduler

class CraftCommandMap : SimpleCommandMap()

/** Every permission is the console's. */
class CraftConsoleCommandSender : ConsoleCommandSender {
    override val name = "CONSOLE"
    val messages = mutableListOf<String>()

    override fun sendMessage(message: String) {
        messages.add(message)
        println(message)
    }

    override fun hasPermission(name: String) = true
}

/** Tasks run on the main thread at their tick. */
class CraftScheduler : BukkitScheduler {
    private var currentTick = 0L
    private val tasks = mutableListOf<Pair<Long, Runnable>>()

    override fun runTask(plugin: Plugin, task: Runnable) = runTaskLater(plugin, task, 1)

    /**
     * This stub ignores the plug-in and returns nothing. The server throws for a plug-in that is
     * not enabled, and it returns a BukkitTask that can be cancelled.
     */
    override fun runTaskLater(plugin: Plugin, task: Runnable, delay: Long) {
        tasks.add(currentTick + maxOf(delay, 1) to task)
    }

    fun tick() {
        currentTick++
        val due = tasks.filter { it.first <= currentTick }.also { tasks.removeAll(it) }
        for ((_, task) in due) {
            try {
                task.run()
            } catch (e: Throwable) {
                Bukkit.getLogger().log(Level.SEVERE, "A task failed", e)
            }
        }
    }
}

/** Runs from [root], the folder that holds plugins/; makes the flat worlds "world" and "world_nether". */
class CraftServer(root: File) : Server {
    private val commandMap = CraftCommandMap()
    override val logger: Logger = Logger.getLogger("Minecraft")
    override val pluginManager = PluginManager(this, File(root, "plugins"))
    override val scheduler = CraftScheduler()
    override val onlinePlayers = mutableListOf<CraftPlayer>()
    private val knownPlayers = HashMap<String, CraftPlayer>()
    val consoleSender = CraftConsoleCommandSender()
    val worlds = listOf(WorldServer(this, "world", Material.STONE), WorldServer(this, "world_nether", Material.NETHERRACK))
        .associateTo(LinkedHashMap()) { it.name to it.world }

    init {
        Bukkit.setServer(this)
    }

    /**
     * The name must match in case here, while the server lowercases it before the lookup.
     */
    override fun getWorld(name: String) = worlds[name]

    val bossBars = mutableListOf<BossBar>()

    override fun createBossBar(title: String, color: BarColor, style: BarStyle, vararg flags: BarFlag) =
        BossBar(title, color, style, *flags).also { bossBars.add(it) }

    fun dispatchCommand(sender: CommandSender, commandLine: String) = commandMap.dispatch(sender, commandLine)

    /** Runs the due tasks, then ticks every entity of every world. */
    fun tick() {
        scheduler.tick()
        worlds.values.forEach { it.handle.tickEntities() }
    }

    /** A client joins: the first time at the first world's spawn, again where it left. */
    fun join(name: String): CraftPlayer {
        val player = knownPlayers[name]?.apply { playedBefore = true }
            ?: EntityPlayer(worlds.values.first().handle, name).bukkitEntity as CraftPlayer
        knownPlayers[name] = player
        player.teleport(player.location)
        onlinePlayers.add(player)
        pluginManager.callEvent(PlayerJoinEvent(player))
        return player
    }

    fun quit(player: CraftPlayer) {
        pluginManager.callEvent(PlayerQuitEvent(player))
        onlinePlayers.remove(player)
        player.handle.die()
    }

    fun stop() {
        pluginManager.pluginList.reversed().forEach { pluginManager.disablePlugin(it) }
    }

    companion object {
        /** Loads and enables the jars in plugins/, ticks 20 times a second and runs each console line as a command. */
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "[%4\$s] %5\$s%6\$s%n")
            val server = CraftServer(File("."))
            // This stub loads in file-name order and reads no depend or softdepend entries, which
            // the server uses to order loading and enabling.
            File("plugins").listFiles { file -> file.name.endsWith(".jar") }?.sorted()?.forEach { server.pluginManager.loadPlugin(it) }
            server.pluginManager.pluginList.toList().forEach { server.pluginManager.enablePlugin(it) }
            server.logger.info("Done; type a command, or stop")
            val lines = LinkedBlockingQueue<String>()
            thread(isDaemon = true) {
                generateSequence(::readLine).forEach(lines::put)
                lines.put("stop")
            }
            while (true) {
                val start = System.nanoTime()
                server.tick()
                while (true) {
                    val line = lines.poll()?.trim() ?: break
                    if (line == "stop") {
                        server.stop()
                        return
                    }
                    if (line.isNotEmpty() && !server.dispatchCommand(server.consoleSender, line.removePrefix("/"))) {
                        server.logger.info("Unknown command: $line")
                    }
                }
                Thread.sleep(maxOf(0L, 50 - (System.nanoTime() - start) / 1_000_000))
            }
        }
    }
}
