// Stand-in for the server API's org.bukkit.entity package: the entity views the plug-in works with.
package org.bukkit.entity

import java.util.UUID
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.inventory.PlayerInventory

/**
 * This enum has four types, while the server's enum lists every entity type.
 */
enum class EntityType { PLAYER, ENDER_DRAGON, ENDER_CRYSTAL, ENDER_SIGNAL }

interface Entity {
    val location: Location
    val world: World
    val uniqueId: UUID
    val server: Server
    val type: EntityType
    fun teleport(location: Location): Boolean
    fun remove()
}

interface LivingEntity : Entity {
    var health: Double
    val maxHealth: Double
    val eyeLocation: Location
    fun setAI(ai: Boolean)
}

interface Player : LivingEntity, CommandSender {
    val inventory: PlayerInventory
    var bedSpawnLocation: Location?
    fun hasPlayedBefore(): Boolean
}

interface EnderDragon : LivingEntity

interface EnderSignal : Entity {
    var targetLocation: Location
}
