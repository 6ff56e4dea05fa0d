// Stand-in for the server API's org.bukkit.block package: a block of a world and the faces around it.
package org.bukkit.block

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World

interface Block {
    val world: World
    val x: Int
    val y: Int
    val z: Int
    var type: Material
    val location: Location
    val isPassable: Boolean
    fun getRelative(x: Int, y: Int, z: Int): Block
    fun getRelative(face: BlockFace): Block = getRelative(face.modX, face.modY, face.modZ)
}

enum class BlockFace(val modX: Int, val modY: Int, val modZ: Int) {
    NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0),
    NORTH_EAST(1, 0, -1), NORTH_WEST(-1, 0, -1), SOUTH_EAST(1, 0, 1), SOUTH_WEST(-1, 0, 1), SELF(0, 0, 0)
}
