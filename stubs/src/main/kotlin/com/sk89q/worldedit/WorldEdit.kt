// Stand-in for WorldEdit's core: WorldEdit, WorldEditException, EditSessionFactory and EditSession, as NetherOnly calls them.
package com.sk89q.worldedit

import com.sk89q.worldedit.bukkit.BukkitWorld
import net.minecraft.server.v1_16_R1.EntityEnderCrystal
import org.bukkit.Material
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld

object WorldEdit {
    val editSessionFactory = EditSessionFactory()

    fun getInstance(): WorldEdit = this
}

open class WorldEditException(message: String) : Exception(message)

class EditSessionFactory {
    // The stand-in never limits the number of changed blocks.
    fun getEditSession(world: BukkitWorld, maxBlocks: Int): EditSession = EditSession(world.world)
}

/** Queues block changes and end crystals; [flushSession] writes them into the world. */
class EditSession(val world: org.bukkit.World) {
    private val blocks = mutableListOf<Pair<IntArray, Material>>()
    private val crystals = mutableListOf<DoubleArray>()

    fun setBlock(x: Int, y: Int, z: Int, type: Material) {
        blocks.add(intArrayOf(x, y, z) to type)
    }

    fun spawnEndCrystal(x: Double, y: Double, z: Double) {
        crystals.add(doubleArrayOf(x, y, z))
    }

    fun flushSession() {
        for ((p, type) in blocks) world.getBlockAt(p[0], p[1], p[2]).type = type
        blocks.clear()
        if (crystals.isNotEmpty()) {
            val handle = (world as CraftWorld).handle
            for (c in crystals) handle.addEntity(EntityEnderCrystal(handle, c[0], c[1], c[2]))
            crystals.clear()
        }
    }
}
