// Stand-in for the server internals' world and blocks (v1_16_R1): a flat world that holds the blocks and the entities, under the names the plug-in calls.
package net.minecraft.server.v1_16_R1

import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Predicate
import org.bukkit.Server
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld

interface GeneratorAccess

/**
 * Solid [ground] up to y=60, air above. Only changed blocks are stored, so unchanged ones cost nothing to read.
 */
abstract class World(val server: Server, val name: String, private val ground: org.bukkit.Material) : GeneratorAccess {
    @JvmField val isClientSide = false
    @JvmField val random = Random()
    val world = CraftWorld(this)
    val gameRules = GameRules()
    val entities = CopyOnWriteArrayList<Entity>()
    private val changed = ConcurrentHashMap<Long, org.bukkit.Material>()

    private fun key(x: Int, y: Int, z: Int) = (x.toLong() and 0x3FFFFFF shl 38) or (z.toLong() and 0x3FFFFFF shl 12) or (y.toLong() and 0xFFF)

    fun getMaterial(x: Int, y: Int, z: Int) = changed[key(x, y, z)] ?: if (y in 0..60) ground else org.bukkit.Material.AIR

    fun setMaterial(x: Int, y: Int, z: Int, material: org.bukkit.Material) {
        changed[key(x, y, z)] = material
    }

    fun getType(position: BlockPosition): IBlockData = Block.of(getMaterial(position.x, position.y, position.z)).blockData

    /** Removes a block. */
    fun a(position: BlockPosition, moved: Boolean): Boolean {
        setMaterial(position.x, position.y, position.z, org.bukkit.Material.AIR)
        return true
    }

    /** The stand-in has no block entities. */
    fun getTileEntity(position: BlockPosition): TileEntity? = null

    fun addEntity(entity: Entity): Boolean {
        entity.world = this
        entity.dead = false
        return entities.addIfAbsent(entity)
    }

    fun getEntities(except: Entity?, box: AxisAlignedBB, predicate: Predicate<Entity>): MutableList<Entity> =
        entities.filterTo(mutableListOf()) { it !== except && it.boundingBox.intersects(box) && predicate.test(it) }

    /** The entities of one class inside a box. */
    fun <T : Entity> a(type: Class<T>, box: AxisAlignedBB): List<T> =
        entities.filter { type.isInstance(it) && it.boundingBox.intersects(box) }.map(type::cast)

    fun tickEntities() = entities.forEach { if (!it.dead) it.tick() }

    // Sounds, particles and effects reach clients only, and the stand-in has none.
    fun a(x: Double, y: Double, z: Double, sound: SoundEffect, category: SoundCategory, volume: Float, pitch: Float, distanceDelay: Boolean) {}
    fun addParticle(particle: ParticleParam, x: Double, y: Double, z: Double, dx: Double, dy: Double, dz: Double) {}
    fun triggerEffect(effect: Int, position: BlockPosition, data: Int) {}
}

class WorldServer(server: Server, name: String, ground: org.bukkit.Material) : World(server, name, ground)

class GameRules {
    private val values = mutableMapOf(MOB_GRIEFING to true)

    fun getBoolean(rule: String) = values[rule] ?: false

    companion object {
        const val MOB_GRIEFING = "mobGriefing"
    }
}

class TileEntity

/** One internal block per material. */
class Block private constructor(val material: org.bukkit.Material) {
    val blockData = IBlockData(this)
    val isTileEntity = false

    /** Whether the block drops when an explosion removes it. */
    fun a(explosion: Explosion) = true

    fun wasExploded(world: World, position: BlockPosition, explosion: Explosion) {}

    companion object {
        private val blocks = org.bukkit.Material.values().associateWith { Block(it) }

        fun of(material: org.bukkit.Material) = blocks.getValue(material)

        /** Drops an item at a position; the stand-in has no item entities, so it goes nowhere. */
        @JvmStatic fun a(world: World, position: BlockPosition, item: ItemStack) {}
    }
}

class IBlockData(val block: Block) {
    val isAir = block.material.isAir
    val material = if (block.material == org.bukkit.Material.FIRE) Material.FIRE else Material.SOLID

    /** The block's loot. */
    fun a(loot: LootTableInfo.Builder) = listOf(ItemStack(block))

    fun dropNaturally(world: World, position: BlockPosition, tool: ItemStack) {}
}

class Material private constructor() {
    companion object {
        @JvmField val FIRE = Material()
        @JvmField val SOLID = Material()
    }
}

class Tag<T>(private val values: Set<T>) {
    fun isTagged(value: T) = value in values
}

object TagsBlock {
    @JvmField val DRAGON_IMMUNE = Tag(
        listOf(org.bukkit.Material.BEDROCK, org.bukkit.Material.OBSIDIAN, org.bukkit.Material.END_STONE,
            org.bukkit.Material.END_PORTAL, org.bukkit.Material.END_PORTAL_FRAME).map(Block::of).toSet()
    )
}

class ItemStack(val block: Block?) {
    companion object {
        /** The empty stack. */
        @JvmField val b = ItemStack(null)
    }
}

class LootContextParameter<T>(name: String)

object LootContextParameters {
    @JvmField val POSITION = LootContextParameter<BlockPosition>("origin")
    @JvmField val TOOL = LootContextParameter<ItemStack>("tool")
    @JvmField val EXPLOSION_RADIUS = LootContextParameter<Float>("explosion_radius")
    @JvmField val BLOCK_ENTITY = LootContextParameter<TileEntity>("block_entity")
}

class LootTableInfo {
    /** A block's loot here is the block itself, whatever the context. */
    class Builder(world: WorldServer) {
        fun a(random: Random) = this

        fun <T> set(parameter: LootContextParameter<T>, value: T) = this

        fun <T> setOptional(parameter: LootContextParameter<T>, value: T?) = this
    }
}

class Explosion(
    world: World?, source: Entity?, damageSource: DamageSource?, calculator: Any?,
    x: Double, y: Double, z: Double, size: Float, fire: Boolean, effect: Effect
) {
    enum class Effect { DESTROY }
}

class SoundEffect(val name: String)

object SoundEffects {
    @JvmField val ENTITY_ENDER_DRAGON_FLAP = SoundEffect("entity.ender_dragon.flap")
    @JvmField val ENTITY_ENDER_DRAGON_GROWL = SoundEffect("entity.ender_dragon.growl")
}

enum class SoundCategory { HOSTILE }

class ParticleParam(val name: String)

object Particles {
    @JvmField val EXPLOSION = ParticleParam("explosion")
}
