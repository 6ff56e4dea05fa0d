/*
 * Picks stronghold sites in a world and hands them to a generator for pasting. spawn schedules one
 * main-thread task that draws random columns and rejects any column too close to a site chosen in
 * this run or already stored in the manager. It then scans each remaining column downward for a
 * surface backed by enough solid rock and free of nearby nether structures. Accepted sites collect
 * in a list that goes to StrongholdGenerator, which pastes them on later ticks and records each in
 * the manager. amountSpawned is instance state, so one creator stops once it reaches
 * amountToSpawn.
 */
package net.tordato.netheronly.stronghold

import net.tordato.netheronly.NetherOnly
import net.tordato.netheronly.utils.LocationUtils
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.StructureType
import org.bukkit.World
import java.util.logging.Level

internal class StrongholdCreator(
    private val plugin: NetherOnly,
    private val manager: StrongholdManager,
    private val minRange: Int,
    private val maxRange: Int,
    private val amountToSpawn: Int,
    private val spaceBetweenStrongholds: Double,
    private val maxTries: Int = 1000
) {

    /**
     * Counts the sites this instance has accepted; the try loop stops once it reaches
     * amountToSpawn.
     */
    private var amountSpawned = 0
    /**
     * A generator is built per creator, so its init loads the four schematics each time a creator
     * is made.
     */
    private val generator = StrongholdGenerator(plugin, manager)
    internal fun spawn(world: World) {
        // The candidate search reads the world, so it runs on the main thread at the next tick.
        // Pasting happens later, through the generator's scheduled tasks.
        Bukkit.getScheduler().runTask(plugin, Runnable {
            val spawnLocations = mutableListOf<Location>()
            // Each try tests one random column, and a rejected column still uses up a try, so
            // fewer than amountToSpawn sites may be found when maxTries runs out.
            for (tryIndex in 0 until maxTries) {
                // The warning fires on the final iteration, before that try runs; with the default
                // of 1000 this is tryIndex 999.
                if (tryIndex >= maxTries - 1) {
                    println("Max tries")
                    plugin.logger.log(Level.WARNING, "maxTries limit reached, tried to spawn a stronghold $maxTries times.")
                }
                if (amountSpawned >= amountToSpawn) {
                    break
                }
                val x = getCoordinateInRange()
                val z = getCoordinateInRange()
                // Scanning starts at y 120 and goes down 110 blocks, so y 11 is the lowest block
                // checked.
                val y = 120.0
                val location = Location(world, x.toDouble(), y, z.toDouble())
                var spawnLocation: Location? = null
                // Both distance checks are inclusive, so a candidate exactly
                // spaceBetweenStrongholds from a site is rejected. The first check covers sites
                // picked in this run, which the manager does not know about yet.
                if (!manager.strongholdInRange(location, spawnLocations, spaceBetweenStrongholds)
                    && !manager.strongholdInRange(location, spaceBetweenStrongholds)
                ) {
                    // Scan downwards for a solid surface with enough solid blocks beneath it
                    var solidBlockCounter = 0
                    for (depth in 0 until 110) {
                        val previousBlock = world.getBlockAt(x, (y - depth).toInt() + 1, z)
                        val currentBlock = world.getBlockAt(x, (y - depth).toInt(), z)
                        // A solid block under a passable one is a surface; a lower surface
                        // replaces the earlier one and restarts the count at 1.
                        if (currentBlock.type.isSolid && previousBlock.isPassable) {
                            spawnLocation = currentBlock.location
                            solidBlockCounter = 1
                        } else if (spawnLocation != null && currentBlock.type.isSolid) {
                            solidBlockCounter++
                        }
                        // Example: a surface at y 100 with solid rock below it reaches 40 at y 61,
                        // and that block becomes the base for the side check.
                        if (solidBlockCounter >= 40) {
                            val baseLocation = currentBlock.location
                            // The first time the count reaches 40 decides the column: a failed
                            // side check or a nearby structure ends the scan.
                            if (nearbyBlocksAreSolid(baseLocation)) {
                                if (spawnLocation != null) {
                                    var hasNearbyStructures = false
                                    val nearbyStructures = getNearbyStructures(spawnLocation)
                                    for (nearbyStructure in nearbyStructures) {
                                        // Any fortress, fossil or bastion found within 100 blocks
                                        // of the surface rejects the column.
                                        if (nearbyStructure.distance(spawnLocation) < 100) {
                                            hasNearbyStructures = true
                                        }
                                    }
                                    if (hasNearbyStructures) {
                                        break
                                    }
                                    amountSpawned++
                                    spawnLocations.add(spawnLocation)
                                    // One stronghold per column: a deeper surface is not counted.
                                    spawnLocation = null
                                    solidBlockCounter = 0
                                    break
                                }
                            } else {
                                break
                            }
                        }
                    }
                }
            }
            // Pasting runs even for an empty list; the generator then schedules a single task that
            // does nothing.
            plugin.logger.log(Level.INFO, "Creating ${spawnLocations.size} strongholds")
            generator.pasteAtLocations(spawnLocations)
        })
    }

    /**
     * Looks up the nearest fortress, fossil and bastion with a two-chunk search radius, not
     * limited to unexplored structures, and drops the kinds not found. A location without a world
     * gives an empty list.
     */
    private fun getNearbyStructures(location: Location): List<Location> {
        // Search for nearby structures (nether fortresses, nether fossils and bastion remnants)
        val world = location.world ?: return emptyList()
        val radiusInChunks = 2
        val nearbyStructures = listOf(
            world.locateNearestStructure(location, StructureType.NETHER_FORTRESS, radiusInChunks, false),
            world.locateNearestStructure(location, StructureType.NETHER_FOSSIL, radiusInChunks, false),
            world.locateNearestStructure(location, StructureType.BASTION_REMNANT, radiusInChunks, false)
        )
        return nearbyStructures.filterNotNull()
    }

    /**
     * Checks 14 layers at offsets 0, 3 ... 39 above the base, and on each layer the four blocks in
     * each direction along x and z. Any passable block fails the check, and a location without a
     * world fails too.
     */
    private fun nearbyBlocksAreSolid(location: Location): Boolean {
        val world = location.world
        if (world != null) {
            for (offset in 0 until 40 step 3) {
                for (x in 1 until 5) {
                    val blockAt = world.getBlockAt((location.x + x).toInt(), (location.y + offset).toInt(), location.z.toInt())
                    if (blockAt.isPassable) {
                        return false
                    }
                    val blockAt2 = world.getBlockAt((location.x - x).toInt(), (location.y + offset).toInt(), location.z.toInt())
                    if (blockAt2.isPassable) {
                        return false
                    }

                }
                for (z in 1 until 5) {
                    val blockAt = world.getBlockAt(location.x.toInt(), (location.y + offset).toInt(), (location.z + z).toInt())
                    if (blockAt.isPassable) {
                        return false
                    }
                    val blockAt2 = world.getBlockAt(location.x.toInt(), (location.y + offset).toInt(), (location.z - z).toInt())
                    if (blockAt2.isPassable) {
                        return false
                    }
                }
            }
            return true
        }
        return false
    }


    private fun getCoordinateInRange(): Int {
        return LocationUtils.getCoordinateInRange(minRange, maxRange, true)
    }
}
