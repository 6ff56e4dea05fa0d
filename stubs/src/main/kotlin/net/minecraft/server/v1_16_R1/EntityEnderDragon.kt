// Stand-in for the server internals' ender dragon (v1_16_R1): its body parts, battle and controller manager with the phases it flies by, under the names the plug-in calls.
package net.minecraft.server.v1_16_R1

import kotlin.math.cos
import kotlin.math.sin

open class EntityEnderDragon(type: EntityTypes<out EntityEnderDragon>, world: World) : EntityLiving(type, world) {
    /** The head. */
    @JvmField val bv = EntityComplexPart(this, "head", 1f, 1f)
    private val bF = EntityComplexPart(this, "neck", 3f, 3f)
    private val bG = EntityComplexPart(this, "body", 5f, 3f)
    private val bH = EntityComplexPart(this, "tail", 2f, 2f)
    private val bI = EntityComplexPart(this, "tail", 2f, 2f)
    private val bJ = EntityComplexPart(this, "tail", 2f, 2f)
    private val bK = EntityComplexPart(this, "wing", 4f, 2f)
    private val bL = EntityComplexPart(this, "wing", 4f, 2f)
    private var bM: EnderDragonBattle? = null
    private val bN = DragonControllerManager(this)
    val children = arrayOf(bv, bF, bG, bH, bI, bJ, bK, bL)

    /** The last positions, as yaw and y, in a ring of 64 with [d] the newest. */
    @JvmField val c = Array(64) { DoubleArray(3) }
    @JvmField var d = -1
    @JvmField var bw = 0f
    @JvmField var bx = 0f
    @JvmField var by = false
    @JvmField var bA = 0f
    @JvmField var currentEnderCrystal: EntityEnderCrystal? = null

    override val maxHealth: Float
        get() = 200f

    val dragonControllerManager: DragonControllerManager
        get() = bN

    /** The position [back] ticks ago, as yaw and y. */
    fun a(back: Int, partialTicks: Float): DoubleArray {
        val entry = c[(d - back) and 63]
        return doubleArrayOf(entry[0], entry[1], 0.0)
    }
}

class EntityComplexPart(val owner: EntityEnderDragon, val name: String, override val width: Float, override val height: Float) :
    Entity(owner.type, owner.world)

/** The battle reads nothing of it in the stand-in. */
class NBTTagCompound {
    fun setBoolean(key: String, value: Boolean) {}
}

/** The battle's state; its boss bar and gateways are the plug-in's own business here. */
class EnderDragonBattle(world: WorldServer, seed: Long, data: NBTTagCompound) {
    /** Follows the dragon each tick. */
    fun b(dragon: EntityEnderDragon) {}
}

class DragonControllerPhase private constructor(val name: String) {
    companion object {
        @JvmField val TAKEOFF = DragonControllerPhase("Takeoff")
        @JvmField val HOVER = DragonControllerPhase("Hover")
    }
}

interface IDragonController {
    /** Whether the dragon sits. */
    fun a(): Boolean

    /** The client's tick. */
    fun b()

    /** The server's tick. */
    fun c()

    /** The point to steer to, or none. */
    fun g(): Vec3D?

    fun getControllerPhase(): DragonControllerPhase

    /** The most it climbs or sinks. */
    fun f(): Float

    /** How fast it turns. */
    fun h(): Float
}

/** Keeps the phase it is set to. Its phases fly rather than sit; taking off circles over the island, 40 blocks around (0, 0) at y=80. */
class DragonControllerManager(private val dragon: EntityEnderDragon) {
    private var controller: IDragonController = controllerFor(DragonControllerPhase.HOVER)

    fun a() = controller

    fun setControllerPhase(phase: DragonControllerPhase) {
        controller = controllerFor(phase)
    }

    private fun controllerFor(phase: DragonControllerPhase) = object : IDragonController {
        private var angle = 0.0

        private fun point() = Vec3D(40 * cos(angle), 80.0, 40 * sin(angle))

        override fun a() = false
        override fun b() {}

        override fun c() {
            val way = point().a(dragon.locX(), dragon.locY(), dragon.locZ())
            if (way.b(way) < 100.0) angle += Math.PI / 4
        }

        override fun g() = if (phase == DragonControllerPhase.HOVER) null else point()
        override fun getControllerPhase() = phase
        override fun f() = 0.6f
        override fun h() = 0.7f
    }
}
