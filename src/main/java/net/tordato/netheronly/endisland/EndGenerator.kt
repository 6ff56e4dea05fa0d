/*
 * Places the end island schematic at a fixed point (0, 65, 0) of a world and keeps that world's
 * spawn at least 200 blocks from it. The schematic is loaded when the generator is built.
 * setValidSpawnpoint and spawn both derive the same paste point, and spawn records it in the
 * shared EndManager.
 */
package net.tordato.netheronly.endisland

import java.util.logging.Level

import net.tordato.netheronly.NetherOnly
import net.tordato.netheronly.utils.LocationUtils
import net.tordato.netheronly.utils.SchematicUtils

import org.bukkit.Location
import org.bukkit.World

class EndGenerator(
    private val endManager: EndManager
) {

    private val schematicName = "end_island.schem"
    private val minimumSpawnpointDistance = 200.0


    init {
        SchematicUtils.loadSchematic(schematicName)
    }

    fun spawn(world: World) {
        val pasteLocation = getPasteLocation(world)
        SchematicUtils.pasteSchematic(schematicName, pasteLocation)
        // Stored only after the paste, so a paste that throws leaves createEndIfNotExists free to
        // try again.
        endManager.endLocation = pasteLocation
    }

    fun setValidSpawnpoint(world: World) {
        val pasteLocation = getPasteLocation(world)
        val spawnLocation = world.spawnLocation
        if (spawnpointIsValid(spawnLocation, pasteLocation)) {
            return
        }
        // World does not have a valid spawnpoint, make one
        for (i in 1..100) {
            // Up to 100 random candidates are tried, each starting at height 100 with x and z from
            // getCoordinateInRange(200, 800, true). A candidate is kept only if
            // findSafeTeleportLocation returns a location that also passes the distance check.
            val spawnpoint = LocationUtils.findSafeTeleportLocation(
                Location(
                    world,
                    LocationUtils.getCoordinateInRange(200, 800, true).toDouble(),
                    100.0,
                    LocationUtils.getCoordinateInRange(200, 800, true).toDouble(),
                )
            )
            if (spawnpoint != null && spawnpointIsValid(spawnpoint, pasteLocation)) {
                world.spawnLocation = spawnpoint
                NetherOnly.getInstance()?.logger?.log(Level.INFO, "World spawnpoint has been updated")
                return
            }
        }

        // Reached only when all 100 attempts fail, and the old spawn stays in place.
        NetherOnly.getInstance()?.logger?.log(Level.WARNING, "Could not set a valid world spawn location")
        return
    }

    private fun spawnpointIsValid(spawnpoint: Location, pasteLocation: Location): Boolean {
        return spawnpoint.distance(pasteLocation) >= minimumSpawnpointDistance
    }

    private fun getPasteLocation(world: World): Location {
        return Location(world, 0.0, 65.0, 0.0)
    }

}
