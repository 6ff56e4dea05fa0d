// Stand-in for WorldEdit's Clipboard: the blocks (index x + z*width + y*width*length), offset and end crystals of a schematic.
package com.sk89q.worldedit.extent.clipboard

import org.bukkit.Material

/** [crystals]: end crystal positions relative to the schematic's minimum corner. */
class Clipboard(
    val width: Int, val height: Int, val length: Int, val offset: IntArray,
    val blocks: Array<Material>, val crystals: List<DoubleArray>,
) {
    fun blockAt(x: Int, y: Int, z: Int): Material = blocks[x + z * width + y * width * length]
}
