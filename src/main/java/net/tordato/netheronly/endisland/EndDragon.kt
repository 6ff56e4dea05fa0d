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
import net.minecraft.server.v1_16_R1.GeneratorAccess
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
    private val dragonBattle: EnderDragonBattle

    // Ticks until the next growl
    private var growlTimer = 100

    // --- body parts ---
    private val neck: EntityComplexPart
    private val body: EntityComplexPart
    private val tailSegmentOne: EntityComplexPart
    private val tailSegmentTwo: EntityComplexPart
    private val tailSegmentThree: EntityComplexPart
    private val leftWing: EntityComplexPart
    private val rightWing: EntityComplexPart

    // --- explosion used as the source for block drops ---
    private val explosionSource: Explosion

    init {
        // This explosion is never set off. It only serves as the source passed to the block check
        // and to wasExploded while blocks are removed.
        this.explosionSource = Explosion(null, this, null, null,
            Double.NaN, Double.NaN, Double.NaN, Float.NaN, true, Explosion.Effect.DESTROY)

        val entityDragonClass: Class<*> = this.javaClass.superclass

        // setup dragon battle
        val battleField = ReflectionUtils.getField(entityDragonClass, "bM")
        val nbtTag = NBTTagCompound()
        nbtTag.setBoolean("DragonKilled", false)
        nbtTag.setBoolean("PreviouslyKilled", false)
        nbtTag.setBoolean("IsRespawning", true)

        val maxGateways = 9L
        val craftWorld = this.world.world
        val battle = EnderDragonBattle(craftWorld.handle, maxGateways, nbtTag)

        // The field is written only when it is found. dragonBattle holds the new battle either
        // way.
        battleField?.set(this, battle)
        dragonBattle = battle

        // setup dragon controller manager
        val controllerField = ReflectionUtils.getField(this.javaClass.superclass, "bN")
        // If the field is not found this is null, and the cast to a non-null type throws, so
        // construction fails.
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

    private fun getBodyPart(varName: String): EntityComplexPart {
        val entityDragonClass: Class<*> = this.javaClass.superclass
        val field: Field? = ReflectionUtils.getField(entityDragonClass, varName)
        // A missing field gives null here, and the cast throws instead of returning a part.
        return field?.get(this) as EntityComplexPart
    }

    /**
     * Spawn an Ender Dragon into specified location.
     */
    fun spawn(location: Location) {
        this.setLocation(location.x, location.y, location.z, location.yaw, location.pitch)
        // The position is set before the entity is added, so it appears at the given spot and not
        // at the origin.
        this.world.addEntity(this)
    }

    override fun isNoAI(): Boolean {
        return false
    }

    override fun movementTick() {
        var f = 0.0f
        var f1 = 0.0f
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
                    this.growlTimer = 200 + this.random.nextInt(200)
                }
            }
        }
        // bw takes bx before bx advances below, so bw always holds the previous tick's value.
        bw = bx
        if (this.dragonDied()) {
            f = (this.random.nextFloat() - 0.5f) * 8.0f
            f1 = (this.random.nextFloat() - 0.5f) * 4.0f
            val f2 = (this.random.nextFloat() - 0.5f) * 8.0f
            world.addParticle(Particles.EXPLOSION, this.locX() + f.toDouble(), this.locY() + 2.0 + f1.toDouble(), this.locZ() + f2.toDouble(), 0.0, 0.0, 0.0)
        } else {
            // Checking dragon crystal
            checkEnderCrystals()

            // vec3d is part of movement
            val vec3d = this.mot
            // Worked example: when sqrt(b(mot)) is 0, f6 = 0.2; when it is 0.1, f6 = 0.2 / 2 =
            // 0.1. f7 then doubles for mot.y = 1 and halves for mot.y = -1.
            val f6 = 0.2f / (MathHelper.sqrt(b(vec3d)) * 10.0f + 1.0f)
            val f7 = f6 * Math.pow(2.0, vec3d.y).toFloat()

            if (this.dragonControllerManager.a().a()) {
                bx += 0.1f
            } else if (by) {
                bx += f7 * 0.5f
            } else {
                bx += f7
            }

            yaw = MathHelper.g(yaw)
            // isNoAI() always returns false, so only the else branch runs.
            if (this.isNoAI()) {
                bx = 0.5f
            } else {
                // A negative d means the buffer has not been filled yet, so every slot is seeded
                // with the current yaw and Y.
                if (this.d < 0) {
                    for (i1 in this.c.indices) {
                        this.c[i1][0] = this.yaw.toDouble()
                        this.c[i1][1] = this.locY()
                    }
                }

                // d walks the ring buffer and wraps to 0 at c.size, so it always indexes a valid
                // slot.
                this.d++
                if (this.d == this.c.size) {
                    this.d = 0
                }

                this.c[this.d][0] = this.yaw.toDouble()
                this.c[this.d][1] = this.locY()

                if (world.isClientSide) {
                    if (this.bb > 0) {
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
                    // c() can switch the manager's current controller. In that case the new
                    // controller is run too, so its g(), f() and h() steer this same tick.
                    var idragoncontroller = this.dragonControllerManager.a()
                    idragoncontroller.c()

                    if (this.dragonControllerManager.a() != idragoncontroller) {
                        idragoncontroller = this.dragonControllerManager.a()
                        idragoncontroller.c()
                    }

                    val vec3d3 = idragoncontroller.g()
                    if (vec3d3 != null) {
                        if (idragoncontroller.getControllerPhase() != DragonControllerPhase.HOVER) {
                            val d8 = vec3d3.x - this.locX()
                            var d9 = vec3d3.y - this.locY()
                            val d10 = vec3d3.z - this.locZ()

                            val d0 = d8 * d8 + d9 * d9 + d10 * d10
                            val d11 = idragoncontroller.f().toDouble()
                            val d1 = MathHelper.sqrt(d8 * d8 + d10 * d10).toDouble()

                            // The guard avoids dividing by zero when the target is straight above
                            // or below. Worked example: d9 = 10 and d1 = 5 give 2, which is then
                            // clamped to ±d11.
                            if (d1 > 0.0) {
                                d9 = MathHelper.a(d9 / d1, -d11, d11)
                            }
                            this.setMot(this.mot.add(0.0, d9 * 0.01, 0.0))

                            this.yaw = MathHelper.g(this.yaw)
                            // 57.2957763671875 is degrees per radian. The turn is clamped to ±50.
                            val f8 = MathHelper.a(MathHelper.g(180.0 - MathHelper.d(d8, d10) * 57.2957763671875 - this.yaw), -50.0, 50.0)
                            val vec3d4 = vec3d3.a(this.locX(), this.locY(), this.locZ()).d()
                            val vec3d1 = Vec3D(MathHelper.sin(this.yaw * 0.017453292f).toDouble(), this.mot.y, -MathHelper.cos(this.yaw * 0.017453292f).toDouble()).d()
                            // Worked example: 1 maps to 1 and -0.5 maps to 0. Anything below -0.5
                            // is clamped to 0 below.
                            var f9 = (vec3d1.b(vec3d4).toFloat() + 0.5f) / 1.5f

                            if (f9 < 0.0f) {
                                f9 = 0.0f
                            }

                            // bA keeps 80% of its old value before the new turn is added, so
                            // turning eases in and out.
                            this.bA *= 0.8f
                            this.bA = (this.bA + f8 * idragoncontroller.h()).toFloat()
                            this.yaw += this.bA * 0.1f

                            // Worked example: d0 = 1 gives f10 = 1, so speed is 0.06 * f9. As d0
                            // grows, f10 tends to 0 and speed tends to a flat 0.06.
                            val f10 = (2.0 / (d0 + 1.0)).toFloat()
                            this.a(0.06f * (f9 * f10 + (1.0f - f10)), Vec3D(0.0, 0.0, -1.0))

                            if (by) {
                                this.move(EnumMoveType.SELF, this.mot.a(0.800000011920929))
                            } else {
                                this.move(EnumMoveType.SELF, this.mot)
                            }

                            val vec3d5 = this.mot.d()
                            // d12 ranges from 0.8 (value -1) to 0.95 (value 1). Vertical motion is
                            // always damped to 0.91.
                            val d12 = 0.8 + 0.15 * (vec3d5.b(vec3d1) + 1.0) / 2.0
                            this.setMot(this.mot.d(d12, 0.9100000262260437, d12))
                        }
                    }

                    this.aH = this.yaw
                    // Part positions are captured before the parts move. The loop at the end
                    // writes them back as each part's previous position.
                    val avec3d = arrayOfNulls<Vec3D>(this.children.size)

                    for (j in this.children.indices) {
                        avec3d[j] = Vec3D(this.children[j].locX(), this.children[j].locY(), this.children[j].locZ())
                    }

                    // 0.017453292 converts degrees to radians.
                    val f11 = (a(5, 1.0f)[1] - a(10, 1.0f)[1]).toFloat() * 10.0f * 0.017453292f
                    val f12 = MathHelper.cos(f11)
                    val f2 = MathHelper.sin(f11)
                    val f13 = this.yaw * 0.017453292f
                    val f3 = MathHelper.sin(f13)
                    val f14 = MathHelper.cos(f13)

                    setPartPosition(body, f3 * 0.5f.toDouble(), 0.0, -f14 * 0.5f.toDouble())
                    setPartPosition(leftWing, f14 * 4.5f.toDouble(), 2.0, f3 * 4.5f.toDouble())
                    setPartPosition(rightWing, f14 * -4.5f.toDouble(), 2.0, f3 * -4.5f.toDouble())

                    if (!world.isClientSide && this.hurtTicks == 0) {
                        damageCloseEntities(this.world.getEntities(this, this.leftWing.boundingBox.grow(4.0, 2.0, 4.0).d(0.0, -2.0, 0.0), IEntitySelector.e))
                        damageCloseEntities(this.world.getEntities(this, this.rightWing.boundingBox.grow(4.0, 2.0, 4.0).d(0.0, -2.0, 0.0), IEntitySelector.e))
                        damageEntities(this.world.getEntities(this, this.bv.boundingBox.g(1.0), IEntitySelector.e))
                        damageEntities(this.world.getEntities(this, this.neck.boundingBox.g(1.0), IEntitySelector.e))
                    }

                    val f4 = MathHelper.sin(this.yaw * 0.017453292f - this.bA * 0.01f)
                    val f15 = MathHelper.cos(this.yaw * 0.017453292f - this.bA * 0.01f)
                    val vec3d2 = this.getBodyHeightOffset()

                    setPartPosition(bv, (f4 * 6.5f * f12).toDouble(), (vec3d2 + f2 * 6.5f).toDouble(), (-f15 * 6.5f * f12).toDouble())
                    setPartPosition(neck, (f4 * 5.5f * f12).toDouble(), (vec3d2 + f2 * 5.5f).toDouble(), (-f15 * 5.5f * f12).toDouble())

                    val vec3d2r = a(5, 1.0f)
                    var l = 0
                    while (l < 3) {
                        var enderdragonpart: EntityComplexPart? = null
                        if (l == 0) {
                            enderdragonpart = this.tailSegmentOne
                        }
                        if (l == 1) {
                            enderdragonpart = this.tailSegmentTwo
                        }
                        if (l == 2) {
                            enderdragonpart = this.tailSegmentThree
                        }

                        // The tail segments read entries 12, 14 and 16, with offsets f20 of 2, 4
                        // and 6.
                        val vec3d6 = this.a(12 + l * 2, 1.0f)
                        val f17 = this.yaw * 0.017453292f + this.wrapDegrees(vec3d6[0] - vec3d2r[0]) * 0.017453292f
                        val f18 = MathHelper.sin(f17)
                        val f19 = MathHelper.cos(f17)
                        f1 = 1.5f
                        val f20 = (l + 1).toFloat() * 2.0f
                        if (enderdragonpart != null) {
                            setPartPosition(enderdragonpart, (-(f3 * 1.5f + f18 * f20) * f12).toDouble(), vec3d6[1] - vec3d2r[1] - ((f20 + 1.5f) * f2).toDouble() + 1.5, ((f14 * 1.5f + f19 * f20) * f12).toDouble())
                        }
                        ++l
                    }

                    if (!world.isClientSide) {
                        by = this.destroyBlocksIn(bv.boundingBox) or this.destroyBlocksIn(neck.boundingBox) or this.destroyBlocksIn(body.boundingBox)
                        dragonBattle.b(this)
                    }

                    for ((i, dragonPart) in this.children.withIndex()) {
                        // Every index was filled above from the same children list, so `!!` holds
                        // while children keeps its size within the tick.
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
    private fun wrapDegrees(d0: Double): Float {
        return MathHelper.g(d0).toFloat()
    }

    // Destroys the non-immune blocks inside the box; returns true if an immune block was hit
    private fun destroyBlocksIn(axis: AxisAlignedBB): Boolean {
        // The bounds are floored and the ranges are inclusive. Worked example: a box spanning 1.2
        // to 3.7 covers blocks 1, 2 and 3.
        val i = MathHelper.floor(axis.minX)
        val j = MathHelper.floor(axis.minY)
        val k = MathHelper.floor(axis.minZ)
        val i1 = MathHelper.floor(axis.maxX)
        val j1 = MathHelper.floor(axis.maxY)
        val k1 = MathHelper.floor(axis.maxZ)

        var flag = false
        var blocksAreHit = false
        val destroyedBlocks = ArrayList<org.bukkit.block.Block>()
        for (l1 in i..i1) {
            for (i2 in j..j1) {
                for (j2 in k..k1) {
                    val blockposition = BlockPosition(l1, i2, j2)
                    val iblockdata = world.getType(blockposition)
                    val block1 = iblockdata.block
                    // Air and fire are skipped and count neither as destroyed nor as immune.
                    if (!iblockdata.isAir && iblockdata.material !== Material.FIRE) {
                        // With mobGriefing off, every other block is treated like an immune one
                        // and sets flag.
                        if (world.gameRules.getBoolean(GameRules.MOB_GRIEFING) && !TagsBlock.DRAGON_IMMUNE.isTagged(block1)) {
                            blocksAreHit = true
                            val block = CraftBlock.at((world as GeneratorAccess), blockposition)
                            destroyedBlocks.add(block)
                        } else {
                            flag = true
                        }
                    }
                }
            }
        }

        // No event is fired when nothing can be destroyed.
        if (!blocksAreHit) return flag
        val entity = this.bukkitEntity
        val event = EntityExplodeEvent((entity as org.bukkit.entity.Entity), entity.location, destroyedBlocks, 0.0f)
        val server = (entity as org.bukkit.entity.Entity).server
        server.pluginManager.callEvent(event)

        // A cancelled event leaves every block in place, but the immune result is still returned.
        if (event.isCancelled) return flag

        // The event is created with yield 0, so blocks are removed without drops unless a listener
        // raised the yield.
        if (event.yield == 0.0f) {
            for (block in event.blockList()) {
                world.a(BlockPosition(block.x, block.y, block.z), false)
            }
        } else {
            for (block in event.blockList()) {
                val blockId = block.type
                // Listeners can change the list, so air entries are skipped.
                if (blockId.isAir) continue

                val craftBlock = block as CraftBlock
                val blockPosition = craftBlock.position
                val nms = craftBlock.nms
                val nmsBlock = nms.block

                // Drops depend on this check. The block is removed below regardless.
                if (nmsBlock.a(explosionSource)) {
                    val tileEntity = if (nmsBlock.isTileEntity) this.world.getTileEntity(blockPosition) else null
                    // This branch runs only when yield is not 0, so 1 / yield never divides by
                    // zero. Worked example: a yield of 0.5 gives a radius of 2.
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
            // This picks a random block inside the scanned bounds. Each max is at least its min,
            // so every nextInt bound is at least 1.
            val blockposition1 = BlockPosition(i + this.random.nextInt(i1 - i + 1), j + this.random.nextInt(j1 - j + 1), k + this.random.nextInt(k1 - k + 1))
            world.triggerEffect(2008, blockposition1, 0)
        }

        return flag
    }

    private fun setPartPosition(part: EntityComplexPart, d0: Double, d1: Double, d2: Double) {
        part.setPosition(this.locX() + d0, this.locY() + d1, this.locZ() + d2)
    }

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    private fun checkEnderCrystals() {
        val currentCrystal: EntityEnderCrystal? = currentEnderCrystal
        if (currentCrystal != null) {
            if (currentCrystal.dead) {
                currentEnderCrystal = null
            } else if (ticksLived % 10 == 0 && health < maxHealth) {
                val event = EntityRegainHealthEvent((this.getBukkitEntity() as org.bukkit.entity.Entity), 1.0, EntityRegainHealthEvent.RegainReason.ENDER_CRYSTAL)
                val server = this.world.server
                server.pluginManager.callEvent(event)

                if (!event.isCancelled) {
                    this.health = (this.health + event.amount).toFloat()
                }
            }
        }

        // There is a 1-in-10 chance per tick to rescan within 32. An empty result clears the
        // current crystal.
        if (random.nextInt(10) == 0) {
            val list = this.world.a(EntityEnderCrystal::class.java, this.boundingBox.g(32.0))

            var entityEnderCrystal: EntityEnderCrystal? = null
            // Starting from MAX_VALUE means the first crystal found is always taken.
            var d0 = Double.MAX_VALUE
            for (entityEnderCrystal1 in list) {
                val d1 = entityEnderCrystal1.h(this)
                if (d1 < d0) {
                    d0 = d1
                    entityEnderCrystal = entityEnderCrystal1
                }
            }
            currentEnderCrystal = entityEnderCrystal
        }
    }

    private fun damageCloseEntities(list: MutableList<Entity>) {
        val d0 = (body.boundingBox.minX + body.boundingBox.maxX) / 2.0
        val d1 = (body.boundingBox.minZ + body.boundingBox.maxZ) / 2.0

        for (entity in list) {
            if (entity !is EntityLiving) continue

            val d2 = entity.locX() - d0
            val d3 = entity.locZ() - d1
            val d4 = Math.max(d2 * d2 + d3 * d3, 0.1)
            // The push is divided by the squared horizontal distance from the body centre, at least
            // 0.1. Worked example: an entity 2 east gets x = 2 / 4 * 4 = 2.
            entity.h(d2 / d4 * 4.0, 0.20000000298023224, d3 / d4 * 4.0)

            // Damage is dealt only when the controller's a() is false and the entity's cZ() is
            // more than 2 ticks behind ticksLived.
            if (!this.controllerManager.a().a() && entity.cZ() < entity.ticksLived - 2) {
                entity.damageEntity(DamageSource.mobAttack(this), 5.0f)
                this.a(this, entity)
            }
        }
    }

    private fun damageEntities(list: MutableList<Entity>) {
        for (entity in list) {
            if (entity !is EntityLiving) continue
            // Entities in the bv and neck boxes take 10 damage with no timing check.
            entity.damageEntity(DamageSource.mobAttack(this), 10.0f)
            this.a(this, entity)
        }
    }

    private fun getBodyHeightOffset(): Float {
        val f: Float

        // When a() is true the offset is a fixed -1. Otherwise it is the Y difference between
        // entries 5 and 0.
        if (this.controllerManager.a().a()) {
            f = -1.0f
        } else {
            val vec3dr = a(5, 1.0f)
            val vec3d2 = a(0, 1.0f)
            f = (vec3dr[1] - vec3d2[1]).toFloat()
        }

        return f
    }

    private fun dragonDied(): Boolean {
        return dk()
    }

    fun takeOff() {
        this.controllerManager.setControllerPhase(DragonControllerPhase.TAKEOFF)
    }
}
