// Stand-in for the server's entity views (v1_16_R1): the API's entities, dragon and ender signal as views over internal entities.
package org.bukkit.craftbukkit.v1_16_R1.entity

import net.minecraft.server.v1_16_R1.BlockPosition
import net.minecraft.server.v1_16_R1.Entity
import net.minecraft.server.v1_16_R1.EntityEnderDragon
import net.minecraft.server.v1_16_R1.EntityEnderSignal
import net.minecraft.server.v1_16_R1.EntityLiving
import net.minecraft.server.v1_16_R1.EntityPlayer
import org.bukkit.Location
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.EnderSignal
import org.bukkit.entity.LivingEntity

open class CraftEntity(open val handle: Entity) : org.bukkit.entity.Entity {
    override val location
        get() = Location(world, handle.locX(), handle.locY(), handle.locZ(), handle.yaw, handle.pitch)
    override val world: CraftWorld
        get() = handle.world.world
    override val uniqueId
        get() = handle.uniqueID
    override val server
        get() = handle.world.server
    override val type
        get() = handle.type.bukkitType

    /**
     * This always returns true and fires no event. The server refuses an entity that is dead or
     * has passengers, and it fires a PlayerTeleportEvent for a player.
     */
    override fun teleport(location: Location): Boolean {
        handle.teleportTo((location.world as CraftWorld).handle, location.x, location.y, location.z)
        return true
    }

    override fun remove() = handle.die()

    override fun toString() = "${javaClass.simpleName}{${handle.uniqueID}}"

    companion object {
        fun create(entity: Entity): CraftEntity = when (entity) {
            is EntityPlayer -> CraftPlayer(entity)
            is EntityEnderDragon -> CraftEnderDragon(entity)
            is EntityLiving -> CraftLivingEntity(entity)
            is EntityEnderSignal -> CraftEnderSignal(entity)
            else -> CraftEntity(entity)
        }
    }
}

open class CraftLivingEntity(override val handle: EntityLiving) : CraftEntity(handle), LivingEntity {
    override var health: Double
        get() = handle.health.toDouble()
        set(value) {
            // There is no range check here, while the server throws for a health below 0 or above
            // the maximum.
            handle.health = value.toFloat()
        }
    override val maxHealth
        get() = handle.maxHealth.toDouble()
    override val eyeLocation
        get() = location.apply { y += handle.height * 0.85 }

    override fun setAI(ai: Boolean) {
        handle.noAI = !ai
    }
}

class CraftEnderDragon(handle: EntityEnderDragon) : CraftLivingEntity(handle), EnderDragon

class CraftEnderSignal(override val handle: EntityEnderSignal) : CraftEntity(handle), EnderSignal {
    override var targetLocation: Location
        get() = handle.target.let { Location(world, it?.x ?: handle.locX(), it?.y ?: handle.locY(), it?.z ?: handle.locZ()) }
        set(value) = handle.a(BlockPosition(Location.floor(value.x), Location.floor(value.y), Location.floor(value.z)))
}
