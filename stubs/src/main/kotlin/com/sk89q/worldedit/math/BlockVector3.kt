// Stand-in for WorldEdit's BlockVector3: an integer block position.
package com.sk89q.worldedit.math

import kotlin.math.floor

data class BlockVector3(val x: Int, val y: Int, val z: Int) {
    companion object {
        fun at(x: Double, y: Double, z: Double) =
            BlockVector3(floor(x).toInt(), floor(y).toInt(), floor(z).toInt())
    }
}
