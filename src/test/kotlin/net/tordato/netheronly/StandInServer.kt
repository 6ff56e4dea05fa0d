package net.tordato.netheronly

import java.io.File
import java.nio.file.Files
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import org.bukkit.craftbukkit.v1_16_R1.CraftServer
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld

/**
 * Starts the stand-in server in a folder of its own and loads NetherOnly from the build's classes as from its jar.
 * [config], when given, is written as config.yml before the start, as a user would.
 */
class StandInServer(config: String? = "strongholdAmount: 1\n", val root: File = Files.createTempDirectory("netheronly").toFile()) {
    val server: CraftServer
    val plugin: NetherOnly
    val logs = mutableListOf<LogRecord>()
    private val handler = object : Handler() {
        override fun publish(record: LogRecord) { logs.add(record) }
        override fun flush() {}
        override fun close() {}
    }

    init {
        val folder = File(root, "plugins/NetherOnly").apply { mkdirs() }
        config?.let { File(folder, "config.yml").writeText(it) }
        // A new server runs in a new process, where the plug-in has looked itself up not yet.
        NetherOnly::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        Logger.getLogger("").addHandler(handler)
        server = CraftServer(root)
        plugin = server.pluginManager.loadPlugin(File("target/classes")) as NetherOnly
        server.pluginManager.enablePlugin(plugin)
    }

    val nether: CraftWorld
        get() = server.getWorld("world_nether")!!

    val overworld: CraftWorld
        get() = server.getWorld("world")!!

    val dataFile: File
        get() = File(root, "plugins/NetherOnly/data.yml")

    fun configFile() = File(root, "plugins/NetherOnly/config.yml")

    /** Sets a key of config.yml, as a user editing the file would. */
    fun editConfig(key: String, value: Any) =
        configFile().writeText(configFile().readText().replace(Regex("(?m)^$key: .*$"), "$key: $value"))

    fun tick(times: Int = 1) = repeat(times) { server.tick() }

    /** Ticks until [done], for at most 30 seconds. */
    fun tickUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            server.tick()
        }
    }

    /** Stops this server and starts another on the same folder; the worlds start anew, the plug-in's files stay. */
    fun restart(config: String? = null): StandInServer {
        stop()
        return StandInServer(config, root)
    }

    fun stop() {
        server.stop()
        Logger.getLogger("").removeHandler(handler)
    }
}
