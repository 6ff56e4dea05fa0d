// Stand-in for the server internals' entities (v1_16_R1): the entity base, living entities, players, end crystals and the ender signal, under the names the plug-in calls.
package net.minecraft.server.v1_16_R1

import java.util.Random
import java.util.UUID
import java.util.function.Predicate
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity
import org.bukkit.entity.EntityType
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDeathEvent

class EntityTypes<T : Entity>(val width: Float, val height: Float, val bukkitType: EntityType) {
    companion object {
        @JvmField val ENDER_DRAGON = EntityTypes<EntityEnderDragon>(16f, 8f, EntityType.ENDER_DRAGON)
        @JvmField val END_CRYSTAL = EntityTypes<EntityEnderCrystal>(2f, 2f, EntityType.ENDER_CRYSTAL)
        @JvmField val EYE_OF_ENDER = EntityTypes<EntityEnderSignal>(0.25f, 0.25f, EntityType.ENDER_SIGNAL)
        @JvmField val PLAYER = EntityTypes<EntityPlayer>(0.6f, 1.8f, EntityType.PLAYER)
    }
}

enum class EnumMoveType { SELF }

class DamageSource(val entity: Entity?) {
    companion object {
        @JvmStatic fun mobAttack(entity: EntityLiving) = DamageSource(entity)
    }
}

object IEntitySelector {
    /** Entities that are alive. */
    @JvmField val e = Predicate<Entity> { !it.dead }
}

/** Moves by its velocity each tick, with no collisions. */
open class Entity(val type: EntityTypes<*>, @JvmField var world: World) {
    private var x = 0.0
    private var y = 0.0
    private var z = 0.0
    @JvmField var yaw = 0f
    @JvmField var pitch = 0f
    @JvmField var lastX = 0.0
    @JvmField var lastY = 0.0
    @JvmField var lastZ = 0.0
    @JvmField var D = 0.0
    @JvmField var E = 0.0
    @JvmField var F = 0.0
    @JvmField var dead = false
    @JvmField var ticksLived = 0
    @JvmField val random = Random()
    val uniqueID: UUID = UUID.randomUUID()
    val isSilent = false
    /**
     * Every entity reports HOSTILE here, players too; the server's base entity reports NEUTRAL and
     * its players report PLAYERS.
     */
    val soundCategory = SoundCategory.HOSTILE
    private var motion = Vec3D(0.0, 0.0, 0.0)
    val mot: Vec3D
        get() = motion
    private var view: CraftEntity? = null

    open val width: Float
        get() = type.width
    open val height: Float
        get() = type.height

    val boundingBox: AxisAlignedBB
        get() = AxisAlignedBB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2)

    val bukkitEntity: CraftEntity
        get() = view ?: CraftEntity.create(this).also { view = it }

    fun locX() = x
    fun locY() = y
    fun locZ() = z

    fun setPosition(x: Double, y: Double, z: Double) {
        this.x = x; this.y = y; this.z = z
    }

    fun setLocation(x: Double, y: Double, z: Double, yaw: Float, pitch: Float) {
        setPosition(x, y, z)
        setYawPitch(yaw, pitch)
    }

    fun setYawPitch(yaw: Float, pitch: Float) {
        this.yaw = yaw; this.pitch = pitch
    }

    fun setMot(mot: Vec3D) {
        motion = mot
    }

    fun move(type: EnumMoveType, movement: Vec3D) = setPosition(x + movement.x, y + movement.y, z + movement.z)

    /** Pushes. */
    fun h(x: Double, y: Double, z: Double) = setMot(mot.add(x, y, z))

    /** Squared distance to another entity. */
    fun h(other: Entity) = (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z)

    /** Squared horizontal length of a vector. */
    fun b(vector: Vec3D) = vector.x * vector.x + vector.z * vector.z

    /** Accelerates by [speed] along [input], turned by the entity's yaw. */
    fun a(speed: Float, input: Vec3D) {
        val step = (if (input.b(input) > 1.0) input.d() else input).a(speed.toDouble())
        val sin = MathHelper.sin(yaw * 0.017453292f).toDouble()
        val cos = MathHelper.cos(yaw * 0.017453292f).toDouble()
        setMot(mot.add(step.x * cos - step.z * sin, step.y, step.z * cos + step.x * sin))
    }

    /** Enchantment effects of a hit; the stand-in has no enchantments. */
    fun a(attacker: EntityLiving, target: Entity) {}

    open fun tick() {
        ticksLived++
        move(EnumMoveType.SELF, mot)
    }

    /** Fires EntityDamageEvent; an entity without health is destroyed unless the event is cancelled. */
    open fun damageEntity(source: DamageSource, amount: Float): Boolean {
        // The cause is always ENTITY_ATTACK here, whatever the source; the server picks the cause
        // from the damage source.
        val event = EntityDamageEvent(bukkitEntity, EntityDamageEvent.DamageCause.ENTITY_ATTACK, amount.toDouble())
        world.server.pluginManager.callEvent(event)
        if (event.isCancelled) return false
        hurt(event.damage.toFloat(), source)
        return true
    }

    protected open fun hurt(damage: Float, source: DamageSource) = die()

    open fun die() {
        // Takes the entity out of the world's list at once; on the server, die only marks the
        // entity dead and the world removes it on a later tick.
        dead = true
        world.entities.remove(this)
    }

    /** Moves into another world, or within its own. */
    fun teleportTo(world: World, x: Double, y: Double, z: Double) {
        if (world !== this.world) this.world.entities.remove(this)
        setPosition(x, y, z)
        world.addEntity(this)
    }
}

open class EntityLiving(type: EntityTypes<*>, world: World) : Entity(type, world) {
    @JvmField var hurtTicks = 0
    @JvmField var aH = 0f
    @JvmField var bb = 0
    @JvmField var bc = 0.0
    @JvmField var bd = 0.0
    @JvmField var be = 0.0
    @JvmField var bf = 0.0
    @JvmField var bg = 0.0
    @JvmField var noAI = false
    private var lastHurtByMob = 0

    open val maxHealth: Float
        get() = 20f

    var health: Float = maxHealth
        set(value) {
            field = value.coerceIn(0f, maxHealth)
        }

    open fun isNoAI() = noAI

    /** When a mob last hurt this entity, in its ticks. */
    fun cZ() = lastHurtByMob

    /** Whether it is dead or dying. */
    fun dk() = health <= 0f

    override fun tick() {
        ticksLived++
        if (hurtTicks > 0) hurtTicks--
        movementTick()
    }

    open fun movementTick() = move(EnumMoveType.SELF, mot)

    /** Lowers health; at 0 fires EntityDeathEvent and removes the entity. */
    override fun hurt(damage: Float, source: DamageSource) {
        if (source.entity != null) lastHurtByMob = ticksLived
        hurtTicks = 10
        health -= damage
        if (health <= 0f) {
            world.server.pluginManager.callEvent(EntityDeathEvent(bukkitEntity as org.bukkit.entity.LivingEntity))
            die()
        }
    }
}

class EntityPlayer(world: World, val name: String) : EntityLiving(EntityTypes.PLAYER, world)

class EntityEnderCrystal(world: World, x: Double, y: Double, z: Double) : Entity(EntityTypes.END_CRYSTAL, world) {
    init {
        setPosition(x, y, z)
    }
}

/** Flies to its target and dies after 80 ticks. */
open class EntityEnderSignal(world: World, x: Double, y: Double, z: Double) : Entity(EntityTypes.EYE_OF_ENDER, world) {
    @JvmField var shouldDropItem = true
    var target: Vec3D? = null
        private set

    init {
        setPosition(x, y, z)
    }

    /** Sets the target. */
    open fun a(position: BlockPosition) {
        // Aims straight at the block's centre however far away it is; the server's version aims at
        // most 12 blocks away horizontally and also rerolls shouldDropItem.
        target = Vec3D(position.x + 0.5, position.y.toDouble(), position.z + 0.5)
    }

    override fun tick() {
        target?.let {
            val way = it.a(locX(), locY(), locZ())
            setMot(if (way.b(way) > 0.25) way.d().a(0.5) else way)
        }
        super.tick()
        // Nothing drops when it dies here, since shouldDropItem is never read; the server's eye
        // drops an item or shatters.
        if (ticksLived >= 80) die()
    }
}
