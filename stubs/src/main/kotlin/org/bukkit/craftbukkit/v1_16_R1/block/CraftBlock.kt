// Stand-in for the server's CraftBlock (v1_16_R1): the API's block as a view over a position of the internal world.
package org.bukkit.craftbukkit.v1_16_R1.block

import net.minecraft.server.v1_16_R1.BlockPosition
import net.minecraft.server.v1_16_R1.GeneratorAccess
import net.minecraft.server.v1_16_R1.World
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld

class CraftBlock(private val handle: World, val position: BlockPosition) : Block {
    override val world: CraftWorld
        get() = handle.world
    override val x get() = position.x
    override val y get() = position.y
    override val z get() = position.z

    override var type: Material
        get() = handle.getMaterial(x, y, z)
        set(value) = handle.setMaterial(x, y, z, value)

    val nms
        get() = handle.getType(position)

    override val location
        get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())

    /**
     * This stub judges by the material alone, while the server checks whether the block has a
     * collision shape.
     */
    override val isPassable
        get() = !type.isSolid

    override fun getRelative(x: Int, y: Int, z: Int) = CraftBlock(handle, BlockPosition(this.x + x, this.y + y, this.z + z))

    companion object {
        @JvmStatic fun at(world: GeneratorAccess, position: BlockPosition) = CraftBlock(world as World, position)
    }
}
