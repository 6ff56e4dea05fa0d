// Stand-in for the server API's org.bukkit package: the static Bukkit entry point, Server, World, Location and the enums the plug-in names.
package org.bukkit

import java.util.logging.Logger
import org.bukkit.block.Block
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarFlag
import org.bukkit.boss.BarStyle
import org.bukkit.boss.BossBar
import org.bukkit.entity.Entity
import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import org.bukkit.scheduler.BukkitScheduler

object Bukkit {
    private lateinit var server: Server

    /**
     * Throws until setServer has run, where Bukkit returns null.
     */
    @JvmStatic fun getServer(): Server = server
    /**
     * Replaces any server already set; Bukkit's setServer refuses a second one.
     */
    @JvmStatic fun setServer(server: Server) { this.server = server }
    @JvmStatic fun getPluginManager(): PluginManager = server.pluginManager
    @JvmStatic fun getScheduler(): BukkitScheduler = server.scheduler
    @JvmStatic fun getWorld(name: String): World? = server.getWorld(name)
    @JvmStatic fun getOnlinePlayers(): Collection<Player> = server.onlinePlayers
    @JvmStatic fun getLogger(): Logger = server.logger
}

interface Server {
    val pluginManager: PluginManager
    val scheduler: BukkitScheduler
    val onlinePlayers: Collection<Player>
    val logger: Logger
    fun getWorld(name: String): World?
    fun createBossBar(title: String, color: BarColor, style: BarStyle, vararg flags: BarFlag): BossBar
}

interface World {
    val name: String
    var spawnLocation: Location
    fun getBlockAt(x: Int, y: Int, z: Int): Block
    fun getNearbyEntities(location: Location, x: Double, y: Double, z: Double): Collection<Entity>
    fun locateNearestStructure(origin: Location, structureType: StructureType, radius: Int, findUnexplored: Boolean): Location?
}

class StructureType private constructor(val name: String) {
    companion object {
        @JvmField val NETHER_FORTRESS = StructureType("fortress")
        @JvmField val NETHER_FOSSIL = StructureType("nether_fossil")
        @JvmField val BASTION_REMNANT = StructureType("bastion_remnant")
    }
}

class Location @JvmOverloads constructor(
    var world: World?, var x: Double, var y: Double, var z: Double, var yaw: Float = 0f, var pitch: Float = 0f
) : Cloneable {
    val block: Block
        get() = world!!.getBlockAt(floor(x), floor(y), floor(z))

    fun subtract(x: Double, y: Double, z: Double): Location {
        this.x -= x; this.y -= y; this.z -= z
        return this
    }

    fun distance(other: Location): Double {
        require(other.world != null && world != null) { "Cannot measure distance to a null world" }
        require(other.world === world) { "Cannot measure distance between ${world!!.name} and ${other.world!!.name}" }
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z))
    }

    public override fun clone() = Location(world, x, y, z, yaw, pitch)

    /**
     * Yaw and pitch are left out, so two locations facing different ways are equal; Bukkit's
     * Location compares both.
     */
    override fun equals(other: Any?) =
        other is Location && other.world === world && other.x == x && other.y == y && other.z == z

    override fun hashCode() = java.util.Objects.hash(world?.name, x, y, z)

    override fun toString() = "Location{world=${world?.name},x=$x,y=$y,z=$z}"

    companion object {
        @JvmStatic fun floor(value: Double) = Math.floor(value).toInt()
    }
}

enum class Material(val isSolid: Boolean = true, val maxStackSize: Int = 64) {
    AIR(false), CAVE_AIR(false), VOID_AIR(false), WATER(false), FIRE(false), END_PORTAL(false), GLASS,
    STONE, NETHERRACK, BEDROCK, OBSIDIAN, END_STONE, STONE_BRICKS, END_PORTAL_FRAME, ICE, PACKED_ICE, BLUE_ICE,
    WOODEN_AXE(false, 1), WOODEN_PICKAXE(false, 1), WOODEN_SHOVEL(false, 1), WOODEN_HOE(false, 1),
    STONE_AXE(false, 1), STONE_PICKAXE(false, 1), STONE_SHOVEL(false, 1), STONE_HOE(false, 1),
    IRON_AXE(false, 1), IRON_PICKAXE(false, 1), IRON_SHOVEL(false, 1), IRON_HOE(false, 1),
    BREAD(false), WATER_BUCKET(false, 1), ENDER_EYE(false);

    val isAir: Boolean
        get() = this == AIR || this == CAVE_AIR || this == VOID_AIR
}

enum class ChatColor(private val code: Char) {
    DARK_PURPLE('5'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e'), WHITE('f');

    override fun toString() = "\u00a7$code"
}
