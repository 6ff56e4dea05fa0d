/*
 * Replaces the ender dragon's per-tick update with its own movementTick and gives the dragon a
 * fresh EnderDragonBattle of its own. The init block writes that battle into the superclass field
 * named "bM". It also reads the controller manager and seven EntityComplexPart fields from the
 * superclass by reflection, and these references are used on every tick. movementTick runs in a
 * fixed order: death particles, or else crystal tracking, flap progress, the yaw and height
 * history, the controller step, steering and movement, part placement, contact damage, block
 * destruction with a battle update, and finally the resetting of the parts' previous positions.
 * destroyBlocksIn sends the blocks it would break through a Bukkit EntityExplodeEvent and uses
 * explosionSource when it rolls their drops.
 */
package net.tordato.netheronly.endisland

import java.lang.reflect.Field
import net.minecraft.server.v1_16_R1.AxisAlignedBB
import net.minecraft.server.v1_16_R1.BlockPosition
import net.minecraft.server.v1_16_R1.DamageSource
import net.minecraft.server.v1_16_R1.DragonControllerManager
import net.minecraft.server.v1_16_R1.DragonControllerPhase
import net.minecraft.server.v1_16_R1.EnderDragonBattle
import net.minecraft.server.v1_16_R1.Entity
import net.minecraft.server.v1_16_R1.EntityComplexPart
import net.minecraft.server.v1_16_R1.EntityEnderCrystal
import net.minecraft.server.v1_16_R1.EntityEnderDragon
import net.minecraft.server.v1_16_R1.EntityLiving
import net.minecraft.server.v1_16_R1.EntityTypes
import net.minecraft.server.v1_16_R1.EnumMoveType
import net.minecraft.server.v1_16_R1.Explosion
import net.minecraft.server.v1_16_R1.GameRules
import net.minecraft.server.v1_16_R1.IEntitySelector
import net.minecraft.server.v1_16_R1.ItemStack
import net.minecraft.server.v1_16_R1.LootContextParameters
import net.minecraft.server.v1_16_R1.LootTableInfo
import net.minecraft.server.v1_16_R1.Material
import net.minecraft.server.v1_16_R1.MathHelper
import net.minecraft.server.v1_16_R1.NBTTagCompound
import net.minecraft.server.v1_16_R1.Particles
import net.minecraft.server.v1_16_R1.SoundEffects
import net.minecraft.server.v1_16_R1.TagsBlock
import net.minecraft.server.v1_16_R1.Vec3D
import net.minecraft.server.v1_16_R1.WorldServer
import net.minecraft.server.v1_16_R1.Block
import net.tordato.netheronly.utils.ReflectionUtils
import org.bukkit.Location
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld
import org.bukkit.craftbukkit.v1_16_R1.block.CraftBlock
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.entity.EntityRegainHealthEvent

/**
 * Ender dragon with a reimplemented movement tick and its own dragon battle.
 */
class EndDragon(bukkitWorld: org.bukkit.World) : EntityEnderDragon(EntityTypes.ENDER_DRAGON, (bukkitWorld as CraftWorld).handle) {

    // --- Fields read from the superclass via reflection ---
    private val controllerManager: DragonControllerManager
    /**
     * This is the same instance that init writes into the superclass field, so superclass code and
     * the dragonBattle.b(this) call in movementTick both act on one battle object.
     */
    private val dragonBattle: EnderDragonBattle

    // Ticks until the next growl
    private var growlTimer = 100

    // --- body parts ---
    private val neck: EntityComplexPart
    /**
     * The reference is read once in init, and setPartPosition moves it every tick. The centre of
     * its bounding box is the point that damageCloseEntities pushes entities away from.
     */
    private val body: EntityComplexPart
    private val tailSegmentOne: EntityComplexPart
    private val tailSegmentTwo: EntityComplexPart
    private val tailSegmentThree: EntityComplexPart
    /**
     * The wings sit 4.5 blocks to either side of the dragon and 2 blocks up. Their grown boxes
     * choose which entities damageCloseEntities knocks back.
     */
    private val leftWing: EntityComplexPart
    private val rightWing: EntityComplexPart

    // --- explosion used as the source for block drops ---
    private val explosionSource: Explosion

    init {
        // The explosion has NaN coordinates and this class never detonates it. It is only passed
        // to nmsBlock.a and wasExploded in destroyBlocksIn.
        this.explosionSource = Explosion(null, this, null, null,
            Double.NaN, Double.NaN, Double.NaN, Float.NaN, true, Explosion.Effect.DESTROY)

        // EndDragon is final because Kotlin classes are final by default, so javaClass.superclass
        // here is EntityEnderDragon, the class that owns the named fields.
        val entityDragonClass: Class<*> = this.javaClass.superclass

        // setup dragon battle
        val battleField = ReflectionUtils.getField(entityDragonClass, "bM")
        // These three keys are the only state handed to the new battle.
        val nbtTag = NBTTagCompound()
        nbtTag.setBoolean("DragonKilled", false)
        nbtTag.setBoolean("PreviouslyKilled", false)
        nbtTag.setBoolean("IsRespawning", true)

        val maxGateways = 9L
        // this.world.world is the Bukkit wrapper of the dragon's own NMS world, and .handle goes
        // back to that NMS world, so the battle is bound to the world the dragon lives in.
        val craftWorld = this.world.world
        val battle = EnderDragonBattle(craftWorld.handle, maxGateways, nbtTag)

        // If the field lookup returns null, the superclass keeps its own battle while dragonBattle
        // still refers to the new one.
        battleField?.set(this, battle)
        dragonBattle = battle

        // setup dragon controller manager
        val controllerField = ReflectionUtils.getField(this.javaClass.superclass, "bN")
        // A null lookup result makes this non-null cast throw, so a missing field makes
        // construction fail instead of leaving controllerManager unset.
        controllerManager = controllerField?.get(this) as DragonControllerManager

        // Body parts initial
        neck = getBodyPart("bF")

        body = getBodyPart("bG")

        tailSegmentOne = getBodyPart("bH")

        tailSegmentTwo = getBodyPart("bI")

        tailSegmentThree = getBodyPart("bJ")

        leftWing = getBodyPart("bK")

        rightWing = getBodyPart("bL")
    }

    /**
     * Works the same way as the controller lookup: a field that is absent or null makes the cast
     * throw during init.
     */
    private fun getBodyPart(fieldName: String): EntityComplexPart {
        val entityDragonClass: Class<*> = this.javaClass.superclass
        val field: Field? = ReflectionUtils.getField(entityDragonClass, fieldName)
        return field?.get(this) as EntityComplexPart
    }

    /**
     * Spawn an Ender Dragon into specified location.
     */
    fun spawn(location: Location) {
        // The position is set before addEntity, so the dragon enters the world at the given
        // location, yaw and pitch.
        this.setLocation(location.x, location.y, location.z, location.yaw, location.pitch)
        this.world.addEntity(this)
    }

    /**
     * Because this returns false, the isNoAI() check in movementTick takes its else branch, which
     * holds the steering, part and battle update.
     */
    override fun isNoAI(): Boolean {
        return false
    }

    override fun movementTick() {
        var f = 0.0f
        var f1 = 0.0f
        // f and f1 are cosines of this tick's bx and of bw, which holds the previous tick's bx.
        // The flap sound plays when f1 <= -0.3 and f >= -0.3, which is when the cosine has just
        // reached -0.3 from below.
        if (world.isClientSide && !isSilent) {
            f = MathHelper.cos(bx * 6.2831855f)
            f1 = MathHelper.cos(bw * 6.2831855f)

            if (-0.3f >= f1 && -0.3f <= f) {
                world.a(this.locX(), this.locY(), this.locZ(), SoundEffects.ENTITY_ENDER_DRAGON_FLAP, this.soundCategory, 5.0f, 0.8f + this.random.nextFloat() * 0.3f, false)
            }
            if (!this.controllerManager.a().a()) {
                this.growlTimer--
                if (this.growlTimer < 0) {
                    world.a(this.locX(), this.locY(), this.locZ(), SoundEffects.ENTITY_ENDER_DRAGON_GROWL, this.soundCategory, 2.5f, 0.8f + this.random.nextFloat() * 0.3f, false)
                    // nextInt(200) returns 0 to 199, so the next growl comes after 200 to 399
                    // ticks.
                    this.growlTimer = 200 + this.random.nextInt(200)
                }
            }
        }
        // The previous bx is saved before bx is advanced, so the next tick's flap check compares
        // two consecutive values.
        bw = bx
        if (this.dragonDied()) {
            // Each tick puts one explosion particle at a random offset around the dragon: x in
            // [-4, 4), y in [0, 4) above the dragon, and z in [-4, 4).
            f = (this.random.nextFloat() - 0.5f) * 8.0f
            f1 = (this.random.nextFloat() - 0.5f) * 4.0f
            val f2 = (this.random.nextFloat() - 0.5f) * 8.0f
            world.addParticle(Particles.EXPLOSION, this.locX() + f.toDouble(), this.locY() + 2.0 + f1.toDouble(), this.locZ() + f2.toDouble(), 0.0, 0.0, 0.0)
        } else {
            // Checking dragon crystal
            checkEnderCrystals()

            val motion = this.mot
            // Worked example: when sqrt(b(mot)) is 0, baseFlapStep = 0.2; when it is 0.1,
            // baseFlapStep = 0.2 / 2 = 0.1. flapStep then doubles for mot.y = 1 and halves for
            // mot.y = -1.
            val baseFlapStep = 0.2f / (MathHelper.sqrt(b(motion)) * 10.0f + 1.0f)
            val flapStep = baseFlapStep * Math.pow(2.0, motion.y).toFloat()

            // bx grows by a fixed 0.1 when a().a() is true, by half of flapStep when by is set,
            // and by the full flapStep otherwise. With no motion, flapStep is 0.2, so these give
            // +0.1, +0.1 and +0.2.
            if (this.dragonControllerManager.a().a()) {
                bx += 0.1f
            } else if (by) {
                bx += flapStep * 0.5f
            } else {
                bx += flapStep
            }

            // yaw is normalised with MathHelper.g before it is stored in the history below.
            yaw = MathHelper.g(yaw)
            if (this.isNoAI()) {
                bx = 0.5f
            } else {
                // A negative cursor fills every history entry with the current yaw and y, so the
                // first reads do not see zeros.
                if (this.d < 0) {
                    for (i1 in this.c.indices) {
                        this.c[i1][0] = this.yaw.toDouble()
                        this.c[i1][1] = this.locY()
                    }
                }

                // d cycles from 0 to c.size - 1. After index c.size - 1 is written, the next tick
                // writes index 0 and overwrites the oldest entry.
                this.d++
                if (this.d == this.c.size) {
                    this.d = 0
                }

                this.c[this.d][0] = this.yaw.toDouble()
                this.c[this.d][1] = this.locY()

                if (world.isClientSide) {
                    if (this.bb > 0) {
                        // Each step covers 1/bb of the remaining gap to bc, bd, be and bf. With bb
                        // = 3 it covers a third, then a half, then the rest, and by then bb has
                        // reached 0.
                        val d0 = this.locX() + (this.bc - this.locX()) / this.bb.toDouble()
                        val d1 = this.locY() + (this.bd - this.locY()) / this.bb.toDouble()
                        val d2 = this.locZ() + (this.be - this.locZ()) / this.bb.toDouble()
                        val d4 = MathHelper.g(this.bf - this.yaw).toDouble()

                        this.yaw = (this.yaw + d4 / this.bb).toFloat()
                        this.pitch = (this.pitch.toDouble() + (bg - this.pitch) / this.bb.toDouble()).toFloat()

                        --this.bb
                        this.setPosition(d0, d1, d2)
                        this.setYawPitch(this.yaw, this.pitch)
                    }

                    this.controllerManager.a().b()
                } else {
                    var controller = this.dragonControllerManager.a()
                    // If this call changes the manager's current controller, the new controller is
                    // also run in this tick.
                    controller.c()

                    if (this.dragonControllerManager.a() != controller) {
                        controller = this.dragonControllerManager.a()
                        controller.c()
                    }

                    // The whole steering block, move included, is skipped when g() returns null or
                    // the phase is HOVER, so the dragon is not moved in those cases.
                    val target = controller.g()
                    if (target != null) {
                        if (controller.getControllerPhase() != DragonControllerPhase.HOVER) {
                            val dx = target.x - this.locX()
                            var dy = target.y - this.locY()
                            val dz = target.z - this.locZ()

                            val distanceSquared = dx * dx + dy * dy + dz * dz
                            val maxClimb = controller.f().toDouble()
                            val horizontalDistance = MathHelper.sqrt(dx * dx + dz * dz).toDouble()

                            // The guard avoids dividing by zero when the target is straight above
                            // or below. Worked example: dy = 10 and horizontalDistance = 5 give 2,
                            // which is then clamped to ±maxClimb.
                            if (horizontalDistance > 0.0) {
                                dy = MathHelper.a(dy / horizontalDistance, -maxClimb, maxClimb)
                            }
                            // The clamped slope is scaled by 0.01. For example, a slope of 2
                            // clamped to a maxClimb of 0.6 adds 0.006 to vertical motion.
                            this.setMot(this.mot.add(0.0, dy * 0.01, 0.0))

                            this.yaw = MathHelper.g(this.yaw)
                            // The heading difference is wrapped by MathHelper.g and clamped to
                            // ±50, so one tick adds at most 50 * h() to bA.
                            val turn = MathHelper.a(MathHelper.g(180.0 - MathHelper.d(dx, dz) * 57.2957763671875 - this.yaw), -50.0, 50.0)
                            val toTarget = target.a(this.locX(), this.locY(), this.locZ()).d()
                            val facing = Vec3D(MathHelper.sin(this.yaw * 0.017453292f).toDouble(), this.mot.y, -MathHelper.cos(this.yaw * 0.017453292f).toDouble()).d()
                            // The product value is mapped by (v + 0.5) / 1.5 and floored at 0: 1
                            // gives 1, -0.5 gives 0, and any lower value also gives 0.
                            var alignment = (facing.b(toTarget).toFloat() + 0.5f) / 1.5f

                            if (alignment < 0.0f) {
                                alignment = 0.0f
                            }

                            // bA keeps 80% of its old value and then adds turn * h(), and yaw
                            // moves by a tenth of the result. If h() were 1, bA = 10 and turn = 50
                            // would give bA = 58 and yaw += 5.8.
                            this.bA *= 0.8f
                            this.bA = (this.bA + turn * controller.h()).toFloat()
                            this.yaw += this.bA * 0.1f

                            // Worked example: distanceSquared = 1 gives closeness = 1, so speed is
                            // 0.06 * alignment. As distanceSquared grows, closeness tends to 0 and
                            // speed tends to a flat 0.06.
                            val closeness = (2.0 / (distanceSquared + 1.0)).toFloat()
                            this.a(0.06f * (alignment * closeness + (1.0f - closeness)), Vec3D(0.0, 0.0, -1.0))

                            // When by is set, move receives this.mot.a(0.8...) instead of mot
                            // itself.
                            if (by) {
                                this.move(EnumMoveType.SELF, this.mot.a(0.800000011920929))
                            } else {
                                this.move(EnumMoveType.SELF, this.mot)
                            }

                            val direction = this.mot.d()
                            // drag ranges from 0.8 (value -1) to 0.95 (value 1). Vertical motion is
                            // always damped to 0.91.
                            val drag = 0.8 + 0.15 * (direction.b(facing) + 1.0) / 2.0
                            this.setMot(this.mot.d(drag, 0.9100000262260437, drag))
                        }
                    }

                    // This snapshot is taken before any part is moved. The loop at the end writes
                    // it into each part's lastX/Y/Z and D/E/F, with entries matched to children by
                    // index.
                    this.aH = this.yaw
                    val avec3d = arrayOfNulls<Vec3D>(this.children.size)

                    for (j in this.children.indices) {
                        avec3d[j] = Vec3D(this.children[j].locX(), this.children[j].locY(), this.children[j].locZ())
                    }

                    // Element 1 of a(5, 1.0f) minus element 1 of a(10, 1.0f) is multiplied by 10
                    // and then by the same 0.017453292f factor used for yawRadians. A difference
                    // of 1 gives about 0.1745.
                    val bodyPitch = (a(5, 1.0f)[1] - a(10, 1.0f)[1]).toFloat() * 10.0f * 0.017453292f
                    val bodyPitchCos = MathHelper.cos(bodyPitch)
                    val bodyPitchSin = MathHelper.sin(bodyPitch)
                    val yawRadians = this.yaw * 0.017453292f
                    val yawSin = MathHelper.sin(yawRadians)
                    val yawCos = MathHelper.cos(yawRadians)

                    // The body sits 0.5 along the (sin, -cos) yaw direction. The wings sit on the
                    // perpendicular (cos, sin) axis, 4.5 out and 2 up.
                    setPartPosition(body, yawSin * 0.5f.toDouble(), 0.0, -yawCos * 0.5f.toDouble())
                    setPartPosition(leftWing, yawCos * 4.5f.toDouble(), 2.0, yawSin * 4.5f.toDouble())
                    setPartPosition(rightWing, yawCos * -4.5f.toDouble(), 2.0, yawSin * -4.5f.toDouble())

                    // Contact effects apply only while hurtTicks is 0. Entities in the wing boxes
                    // are knocked back, and living entities in the bv and neck boxes, grown by
                    // g(1.0), take 10 damage each.
                    if (!world.isClientSide && this.hurtTicks == 0) {
                        damageCloseEntities(this.world.getEntities(this, this.leftWing.boundingBox.grow(4.0, 2.0, 4.0).d(0.0, -2.0, 0.0), IEntitySelector.e))
                        damageCloseEntities(this.world.getEntities(this, this.rightWing.boundingBox.grow(4.0, 2.0, 4.0).d(0.0, -2.0, 0.0), IEntitySelector.e))
                        damageEntities(this.world.getEntities(this, this.bv.boundingBox.g(1.0), IEntitySelector.e))
                        damageEntities(this.world.getEntities(this, this.neck.boundingBox.g(1.0), IEntitySelector.e))
                    }

                    // Both bv and neck use the yaw minus bA * 0.01. They are placed 6.5 and 5.5
                    // out along that direction, scaled by bodyPitchCos, and raised by
                    // bodyHeightOffset plus the distance times bodyPitchSin.
                    val headYawSin = MathHelper.sin(this.yaw * 0.017453292f - this.bA * 0.01f)
                    val headYawCos = MathHelper.cos(this.yaw * 0.017453292f - this.bA * 0.01f)
                    val bodyHeightOffset = this.getBodyHeightOffset()

                    setPartPosition(bv, (headYawSin * 6.5f * bodyPitchCos).toDouble(), (bodyHeightOffset + bodyPitchSin * 6.5f).toDouble(), (-headYawCos * 6.5f * bodyPitchCos).toDouble())
                    setPartPosition(neck, (headYawSin * 5.5f * bodyPitchCos).toDouble(), (bodyHeightOffset + bodyPitchSin * 5.5f).toDouble(), (-headYawCos * 5.5f * bodyPitchCos).toDouble())

                    val pastPosition = a(5, 1.0f)
                    var tailIndex = 0
                    while (tailIndex < 3) {
                        var tailSegment: EntityComplexPart? = null
                        if (tailIndex == 0) {
                            tailSegment = this.tailSegmentOne
                        }
                        if (tailIndex == 1) {
                            tailSegment = this.tailSegmentTwo
                        }
                        if (tailIndex == 2) {
                            tailSegment = this.tailSegmentThree
                        }

                        // The tail segments read entries 12, 14 and 16, with tailDistance 2, 4 and
                        // 6.
                        val tailPastPosition = this.a(12 + tailIndex * 2, 1.0f)
                        // Each segment's yaw adds the wrapped difference between element 0 of its
                        // history entry and element 0 of entry 5.
                        val tailYaw = this.yaw * 0.017453292f + this.wrapDegrees(tailPastPosition[0] - pastPosition[0]) * 0.017453292f
                        val tailYawSin = MathHelper.sin(tailYaw)
                        val tailYawCos = MathHelper.cos(tailYaw)
                        f1 = 1.5f
                        val tailDistance = (tailIndex + 1).toFloat() * 2.0f
                        if (tailSegment != null) {
                            // With zero pitch and no yaw difference, segment 0 sits 1.5 + 2 = 3.5
                            // blocks behind along (-sin, cos), and its y offset is its element-1
                            // difference plus 1.5.
                            setPartPosition(tailSegment, (-(yawSin * 1.5f + tailYawSin * tailDistance) * bodyPitchCos).toDouble(), tailPastPosition[1] - pastPosition[1] - ((tailDistance + 1.5f) * bodyPitchSin).toDouble() + 1.5, ((yawCos * 1.5f + tailYawCos * tailDistance) * bodyPitchCos).toDouble())
                        }
                        ++tailIndex
                    }

                    if (!world.isClientSide) {
                        by = this.destroyBlocksIn(bv.boundingBox) or this.destroyBlocksIn(neck.boundingBox) or this.destroyBlocksIn(body.boundingBox)
                        dragonBattle.b(this)
                    }

                    for ((i, dragonPart) in this.children.withIndex()) {
                        dragonPart.lastX = avec3d[i]!!.x
                        dragonPart.lastY = avec3d[i]!!.y
                        dragonPart.lastZ = avec3d[i]!!.z
                        dragonPart.D = avec3d[i]!!.x
                        dragonPart.E = avec3d[i]!!.y
                        dragonPart.F = avec3d[i]!!.z
                    }
                } // end of else server side
            }
        }
    }

    // A wrapper for MathHelper.g
    private fun wrapDegrees(degrees: Double): Float {
        return MathHelper.g(degrees).toFloat()
    }

    // Destroys the non-immune blocks inside the box; returns true if an immune block was hit
    private fun destroyBlocksIn(box: AxisAlignedBB): Boolean {
        // Both corners are floored and the loops are inclusive, so a box from 0.2 to 1.7 covers
        // blocks 0 and 1 on that axis.
        val minX = MathHelper.floor(box.minX)
        val minY = MathHelper.floor(box.minY)
        val minZ = MathHelper.floor(box.minZ)
        val maxX = MathHelper.floor(box.maxX)
        val maxY = MathHelper.floor(box.maxY)
        val maxZ = MathHelper.floor(box.maxZ)

        var hitImmuneBlock = false
        var blocksAreHit = false
        val destroyedBlocks = ArrayList<org.bukkit.block.Block>()
        for (x in minX..maxX) {
            for (y in minY..maxY) {
                for (z in minZ..maxZ) {
                    val position = BlockPosition(x, y, z)
                    val blockData = world.getType(position)
                    val nmsBlock = blockData.block
                    // Air and fire are skipped entirely. They are neither collected nor counted as
                    // immune.
                    if (!blockData.isAir && blockData.material !== Material.FIRE) {
                        // With mobGriefing off, every other block is treated like an immune one
                        // and sets hitImmuneBlock.
                        if (world.gameRules.getBoolean(GameRules.MOB_GRIEFING) && !TagsBlock.DRAGON_IMMUNE.isTagged(nmsBlock)) {
                            blocksAreHit = true
                            val block = CraftBlock.at(world, position)
                            // Blocks are only collected here. Nothing is changed until the event
                            // has been sent.
                            destroyedBlocks.add(block)
                        } else {
                            hitImmuneBlock = true
                        }
                    }
                }
            }
        }

        // When nothing was collected, no event is fired and only the immune flag is returned.
        if (!blocksAreHit) return hitImmuneBlock
        val entity = this.bukkitEntity
        // The event starts with a yield of 0.0f. Listeners may change the yield or the block list
        // before it is read below.
        val event = EntityExplodeEvent(entity, entity.location, destroyedBlocks, 0.0f)
        entity.server.pluginManager.callEvent(event)

        // A cancelled event leaves every block untouched, but hitting an immune block still
        // counts.
        if (event.isCancelled) return hitImmuneBlock

        // With the yield still at 0, each listed block only goes through world.a(pos, false). Any
        // other yield rolls drops first.
        if (event.yield == 0.0f) {
            for (block in event.blockList()) {
                world.a(BlockPosition(block.x, block.y, block.z), false)
            }
        } else {
            for (block in event.blockList()) {
                val type = block.type
                // Skips listed blocks that are air by the time the list is processed.
                if (type.isAir) continue

                val craftBlock = block as CraftBlock
                val blockPosition = craftBlock.position
                val nms = craftBlock.nms
                val nmsBlock = nms.block

                // Loot is produced only when nmsBlock.a(explosionSource) is true. wasExploded and
                // world.a run for every listed block that is not air.
                if (nmsBlock.a(explosionSource)) {
                    val tileEntity = if (nmsBlock.isTileEntity) this.world.getTileEntity(blockPosition) else null
                    val lootTableBuilder = LootTableInfo.Builder(world as WorldServer)
                        .a(world.random)
                        .set(LootContextParameters.POSITION, blockPosition)
                        .set(LootContextParameters.TOOL, ItemStack.b)
                        .set(LootContextParameters.EXPLOSION_RADIUS, (1.0f / event.yield))
                        .setOptional(LootContextParameters.BLOCK_ENTITY, tileEntity)
                    val list = craftBlock.nms.a(lootTableBuilder)

                    for (itemStack in list) {
                        Block.a(world, blockPosition, itemStack)
                    }
                    craftBlock.nms.dropNaturally(world, blockPosition, ItemStack.b)
                }
                nmsBlock.wasExploded(world, blockPosition, explosionSource)
                world.a(blockPosition, false)
            }
        }
        if (blocksAreHit) {
            // Each bound is max - min + 1, which is at least 1. With minX 3 and maxX 5, x is
            // picked from 3 to 5.
            val effectPosition = BlockPosition(minX + this.random.nextInt(maxX - minX + 1), minY + this.random.nextInt(maxY - minY + 1), minZ + this.random.nextInt(maxZ - minZ + 1))
            world.triggerEffect(2008, effectPosition, 0)
        }

        return hitImmuneBlock
    }

    private fun setPartPosition(part: EntityComplexPart, offsetX: Double, offsetY: Double, offsetZ: Double) {
        // Offsets are relative to the dragon's current location, so parts are placed after the
        // dragon's own move in movementTick.
        part.setPosition(this.locX() + offsetX, this.locY() + offsetY, this.locZ() + offsetZ)
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    private fun checkEnderCrystals() {
        // The local copy lets the null check and the dead check apply to the same crystal.
        val currentCrystal: EntityEnderCrystal? = currentEnderCrystal
        if (currentCrystal != null) {
            if (currentCrystal.dead) {
                currentEnderCrystal = null
            } else if (ticksLived % 10 == 0 && health < maxHealth) {
                val event = EntityRegainHealthEvent(this.bukkitEntity, 1.0, EntityRegainHealthEvent.RegainReason.ENDER_CRYSTAL)
                this.world.server.pluginManager.callEvent(event)

                if (!event.isCancelled) {
                    this.health = (this.health + event.amount).toFloat()
                }
            }
        }

        // On roughly one tick in ten, the box grown by 32 is rescanned and the crystal with the
        // smallest h(this) is kept. An empty result clears currentEnderCrystal, and on a tie the
        // first crystal found wins.
        if (random.nextInt(10) == 0) {
            val crystals = this.world.a(EntityEnderCrystal::class.java, this.boundingBox.g(32.0))

            var nearestCrystal: EntityEnderCrystal? = null
            var nearestDistance = Double.MAX_VALUE
            for (crystal in crystals) {
                val distance = crystal.h(this)
                if (distance < nearestDistance) {
                    nearestDistance = distance
                    nearestCrystal = crystal
                }
            }
            currentEnderCrystal = nearestCrystal
        }
    }

    private fun damageCloseEntities(list: MutableList<Entity>) {
        // Only x and z of the body box centre are used, so height does not change the push.
        val centerX = (body.boundingBox.minX + body.boundingBox.maxX) / 2.0
        val centerZ = (body.boundingBox.minZ + body.boundingBox.maxZ) / 2.0

        for (entity in list) {
            if (entity !is EntityLiving) continue

            val dx = entity.locX() - centerX
            val dz = entity.locZ() - centerZ
            // The 0.1 floor keeps the divisor from reaching zero. An entity at the centre gets no
            // horizontal push.
            val distanceSquared = Math.max(dx * dx + dz * dz, 0.1)
            // The push is divided by the squared horizontal distance from the body centre, at least
            // 0.1. Worked example: an entity 2 east gets x = 2 / 4 * 4 = 2.
            entity.h(dx / distanceSquared * 4.0, 0.20000000298023224, dz / distanceSquared * 4.0)

            // The 5 damage is given only when a().a() is false and entity.cZ() is below the
            // entity's ticksLived minus 2. Every living entity in the list is still pushed.
            if (!this.controllerManager.a().a() && entity.cZ() < entity.ticksLived - 2) {
                entity.damageEntity(DamageSource.mobAttack(this), 5.0f)
                this.a(this, entity)
            }
        }
    }

    private fun damageEntities(list: MutableList<Entity>) {
        for (entity in list) {
            if (entity !is EntityLiving) continue
            // Every living entity in the list takes 10 damage, with no phase or timing check.
            entity.damageEntity(DamageSource.mobAttack(this), 10.0f)
            this.a(this, entity)
        }
    }

    private fun getBodyHeightOffset(): Float {
        val offset: Float

        // When a().a() is true the offset is fixed at -1. Otherwise it is element 1 of a(5, 1.0f)
        // minus element 1 of a(0, 1.0f).
        if (this.controllerManager.a().a()) {
            offset = -1.0f
        } else {
            val pastPosition = a(5, 1.0f)
            val latestPosition = a(0, 1.0f)
            offset = (pastPosition[1] - latestPosition[1]).toFloat()
        }

        return offset
    }

    private fun dragonDied(): Boolean {
        // Delegates to dk(). movementTick uses the result to choose between death particles and
        // the normal update.
        return dk()
    }

    fun takeOff() {
        // Puts the controller manager into the TAKEOFF phase. It uses the manager reference read
        // in init, so it works once construction has finished.
        this.controllerManager.setControllerPhase(DragonControllerPhase.TAKEOFF)
    }
}
