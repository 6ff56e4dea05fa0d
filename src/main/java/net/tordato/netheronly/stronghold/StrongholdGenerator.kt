/*
 * Pastes stronghold schematics at given locations, one per server tick, and records each location
 * in the manager once it is pasted. The four schematics are loaded at construction. Each paste
 * picks a random file, preferring ones not yet used in the current batch, and then clears glass
 * around the site.
 */
package net.tordato.netheronly.stronghold

import net.tordato.netheronly.NetherOnly
import net.tordato.netheronly.utils.SchematicUtils
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block

internal class StrongholdGenerator(private val plugin: NetherOnly, private val manager: StrongholdManager) {

    private val fileNames = listOf("stronghold1.schem", "stronghold2.schem", "stronghold3.schem", "stronghold4.schem")
    private var usedFilenames = mutableListOf<String>()

    init {
        fileNames.forEach { SchematicUtils.loadSchematic(it) }
    }

    /**
     * Resets the used names so each batch starts with every schematic unused. The list passed in
     * is emptied as the pastes run.
     */
    internal fun pasteAtLocations(locations: MutableList<Location>) {
        usedFilenames = mutableListOf()
        pasteAtLocs(locations)

    }

    // Pastes one location per scheduled task so the server is not blocked
    private fun pasteAtLocs(locations: MutableList<Location>) {
        Bukkit.getScheduler().runTask(plugin, Runnable {
            if(locations.isNotEmpty()) {
                paste(locations.first())
                locations.removeAt(0)
                pasteAtLocs(locations)
            }
        })
    }

    private fun paste(location: Location) {
        val filename = getRandomFilename()
        usedFilenames.add(filename)
        SchematicUtils.pasteSchematicIgnoreAir(filename, location)
        val block = location.block
        replaceGlass(block, 100)
        manager.addLocation(location)
    }

    private fun getRandomFilename(): String {
        // Once all four names are used, any name may repeat; before that only unused ones are
        // drawn. Example: after stronghold1 and stronghold3 the pick is stronghold2 or
        // stronghold4.
        return if(usedFilenames.size >= fileNames.size) {
            fileNames.shuffled().first()
        } else {
            fileNames.toMutableList()
                .also {
                    it.removeAll(usedFilenames)
                }.shuffled()
                .first()
        }
    }

    /**
     * Scans a cube of side 2 × radius + 1 centred on the block; radius 100 gives 201 blocks a
     * side, about 8.1 million blocks, and every glass block in it becomes air.
     */
    private fun replaceGlass(start: Block, radius: Int) {
        if(radius < 0) return
        for (x in -radius..radius) {
            for (y in -radius..radius) {
                for (z in -radius..radius) {
                    val block = start.getRelative(x, y, z)
                    if (block.type == Material.GLASS) {
                        block.type = Material.AIR
                    }
                }
            }
        }
    }
}
