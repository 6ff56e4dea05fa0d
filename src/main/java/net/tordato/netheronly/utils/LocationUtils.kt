/*
 * Searches a world column for a spot where a player can stand, and picks random signed coordinates
 * for teleports. findSafeTeleportLocation walks down from a fixed height and, for each
 * non-passable block, uses isAir and aroundAreAir to check that the two blocks above it and their
 * sideways neighbours are open.
 */
package net.tordato.netheronly.utils

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace

class LocationUtils {
    companion object {
        fun findSafeTeleportLocation(startLocation: Location): Location? {
            val location = startLocation.clone()
            // Truncates toward zero, so x = -3.7 becomes -3.0, not -4.0.
            location.x = location.x.toInt().toDouble()
            location.z = location.z.toInt().toDouble()

            location.y = 100.0

            val maxDepth = 70 // maximum depth the plugin will look for safe location

            for (i in 1..maxDepth) { // Check every y-layer from top to bottom
                // subtract moves location itself, so each pass goes one block lower: the first
                // pass checks y = 99 and the seventieth y = 30.
                val searchLocation = location.subtract(0.0, 1.0, 0.0)
                val block = searchLocation.block
                if (isSolid(block)) { // if the last y-layer is solid block
                    val firstAir = block.getRelative(BlockFace.UP)
                    val secondAir = firstAir.getRelative(BlockFace.UP)
                    if (isAir(firstAir) && isAir(secondAir) && aroundAreAir(firstAir) && aroundAreAir(secondAir)) {
                        // Returns the block's own corner position with whole-number coordinates,
                        // not the centre of the block.
                        return firstAir.location
                    }
                }
            }
            return null
        }

        private fun aroundAreAir(block: Block): Boolean {
            // Only sideways faces are left, diagonal ones included, so a single non-air neighbour
            // rejects the spot.
            val blockFaces = BlockFace.values().toMutableList()

            blockFaces.remove(BlockFace.UP)
            blockFaces.remove(BlockFace.DOWN)
            blockFaces.remove(BlockFace.SELF)

            for (face in blockFaces) { // Check all blocks around the block
                val newBlock = block.getRelative(face)
                if (!isAir(newBlock)) {
                    return false
                }
            }

            return true
        }

        fun getCoordinateInRange(minRange: Int, maxRange: Int, randomNegative: Boolean): Int {
            var negative = false

            // The coin is rolled even when randomNegative is false, in which case the sign stays
            // positive.
            if (MathUtils.getRandom(1, 2) == 1) {
                negative = true
            }

            var coordinate = MathUtils.getRandom(minRange, maxRange)

            if (randomNegative) {
                if (negative) {
                    coordinate *= -1
                }
            }

            return coordinate
        }

        private fun isSolid(block: Block): Boolean {
            return !block.isPassable
        }

        private fun isAir(block: Block): Boolean {
            // The name test also counts other air materials such as CAVE_AIR.
            return (block.type == Material.AIR || block.type.toString().contains("_AIR"))
        }
    }
}
