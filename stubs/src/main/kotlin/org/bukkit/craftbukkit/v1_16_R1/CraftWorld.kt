// Stand-in for the server's CraftWorld (v1_16_R1): the API's world as a view over the internal world, its handle.
package org.bukkit.craftbukkit.v1_16_R1

import net.minecraft.server.v1_16_R1.AxisAlignedBB
import net.minecraft.server.v1_16_R1.BlockPosition
import net.minecraft.server.v1_16_R1.WorldServer
import org.bukkit.Location
import org.bukkit.StructureType
import org.bukkit.World
import org.bukkit.craftbukkit.v1_16_R1.block.CraftBlock
import org.bukkit.entity.Entity

class CraftWorld(private val world: net.minecraft.server.v1_16_R1.World) : World {
    val handle: WorldServer
        get() = world as WorldServer

    override val name: String
        get() = world.name

    /**
     * This spawn is fixed, while the server reads a world's spawn from its saved data.
     */
    override var spawnLocation = Location(this, 0.0, 61.0, 0.0)

    val entities: List<Entity>
        get() = world.entities.map { it.bukkitEntity }

    override fun getBlockAt(x: Int, y: Int, z: Int) = CraftBlock(world, BlockPosition(x, y, z))

    override fun getNearbyEntities(location: Location, x: Double, y: Double, z: Double): Collection<Entity> {
        val box = AxisAlignedBB(location.x - x, location.y - y, location.z - z, location.x + x, location.y + y, location.z + z)
        return world.getEntities(null, box) { true }.map { it.bukkitEntity }
    }

    /** The flat worlds of the stand-in hold no structures. */
    override fun locateNearestStructure(origin: Location, structureType: StructureType, radius: Int, findUnexplored: Boolean): Location? = null

    override fun toString() = "CraftWorld{name=$name}"
}
