// Stand-in for the server API's org.bukkit.event.entity package: the entity events the plug-in listens to or fires.
package org.bukkit.event.entity

import org.bukkit.Location
import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.LivingEntity
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

open class EntityEvent(open val entity: Entity) : Event() {
    val entityType: EntityType
        get() = entity.type
}

/**
 * The cause is dropped here, while the server's event returns it from getCause.
 */
class EntityDamageEvent(entity: Entity, cause: DamageCause, var damage: Double) : EntityEvent(entity), Cancellable {
    override var isCancelled = false

    enum class DamageCause { ENTITY_ATTACK }
}

class EntityDeathEvent(override val entity: LivingEntity) : EntityEvent(entity)

/**
 * The reason is dropped, while the server's event returns it.
 */
class EntityRegainHealthEvent(entity: Entity, var amount: Double, regainReason: RegainReason) : EntityEvent(entity), Cancellable {
    override var isCancelled = false

    enum class RegainReason { ENDER_CRYSTAL }
}

class EntityExplodeEvent(entity: Entity, location: Location, blocks: List<Block>, var yield: Float) : EntityEvent(entity), Cancellable {
    override var isCancelled = false
    private val blocks = blocks.toMutableList()

    fun blockList(): MutableList<Block> = blocks
}
