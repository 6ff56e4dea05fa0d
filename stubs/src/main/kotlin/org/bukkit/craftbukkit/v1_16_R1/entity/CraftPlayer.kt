// Stand-in for the server's CraftPlayer (v1_16_R1): a player as a view over its internal entity, with the actions a client would make the server take.
package org.bukkit.craftbukkit.v1_16_R1.entity

import net.minecraft.server.v1_16_R1.DamageSource
import net.minecraft.server.v1_16_R1.EntityPlayer
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.craftbukkit.v1_16_R1.CraftServer
import org.bukkit.entity.Player
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.inventory.PlayerInventory

class CraftPlayer(override val handle: EntityPlayer) : CraftLivingEntity(handle), Player {
    override val name
        get() = handle.name
    override val inventory = PlayerInventory()
    override var bedSpawnLocation: Location? = null
    internal var playedBefore = false
    val permissions = mutableSetOf<String>()
    val messages = mutableListOf<String>()

    private val craftServer
        get() = server as CraftServer

    override fun hasPlayedBefore() = playedBefore

    override fun hasPermission(name: String) = name in permissions

    override fun sendMessage(message: String) {
        messages.add(message)
        println("[to ${this.name}] $message")
    }

    /** A click with the item in hand, the main hand first: in the air, or on a block's face. */
    fun interact(action: Action, block: Block? = null, face: BlockFace = BlockFace.SELF): PlayerInteractEvent {
        val item = listOf(inventory.itemInMainHand, inventory.itemInOffHand).firstOrNull { !it.type.isAir }
        return PlayerInteractEvent(this, action, item, block, face).also { craftServer.pluginManager.callEvent(it) }
    }

    /** Breaks a block: it turns to air unless a handler cancelled the break or changed the block. */
    fun breakBlock(block: Block): BlockBreakEvent {
        val before = block.type
        val event = BlockBreakEvent(block, this).also { craftServer.pluginManager.callEvent(it) }
        if (!event.isCancelled && block.type == before) block.type = Material.AIR
        return event
    }

    /** Steps into a portal: a nether portal leads to the other world's spawn; an end portal has no end world to lead to. */
    fun enterPortal(cause: PlayerTeleportEvent.TeleportCause): PlayerTeleportEvent {
        val to = if (cause == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL)
            craftServer.worlds.values.first { it !== world }.spawnLocation else null
        val event = PlayerTeleportEvent(this, to, cause).also { craftServer.pluginManager.callEvent(it) }
        if (!event.isCancelled) event.to?.let { teleport(it) }
        return event
    }

    /** Respawns at an anchor, else at the bed, else at the first world's spawn, or where a handler moved the respawn. */
    fun respawn(anchor: Location? = null): PlayerRespawnEvent {
        val spawn = anchor ?: bedSpawnLocation ?: craftServer.worlds.values.first().spawnLocation
        val event = PlayerRespawnEvent(this, spawn, anchor != null).also { craftServer.pluginManager.callEvent(it) }
        handle.health = handle.maxHealth
        teleport(event.respawnLocation)
        return event
    }

    /** Hits an entity. */
    fun hit(target: org.bukkit.entity.Entity, damage: Float) = (target as CraftEntity).handle.damageEntity(DamageSource.mobAttack(handle), damage)

    fun quit() = craftServer.quit(this)
}
