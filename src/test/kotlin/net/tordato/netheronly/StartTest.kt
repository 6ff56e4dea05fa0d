/*
 * Checks what enabling the plug-in sets up. It registers the reload command, sends joining players
 * to the nether and pastes an End island stored in data.yml, with the spawn moved away from it.
 * Strongholds are searched for over several ticks, placed within the configured ranges and
 * spacing, and saved. restart() keeps the plug-in folder but brings fresh worlds, which lets the
 * tests tell what is pasted once from what is done again.
 */
package net.tordato.netheronly

import java.io.File
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
    private fun StandInServer.strongholds() = plugin.dataConfig.getStrongholdLocations()

    @Test
    fun `enabling registers the command and the listeners, makes the island and strongholds, and stop disables`() {
        val server = StandInServer()
        // Strongholds are placed over several ticks, so the test waits for the one that the
        // default config asks for.
        server.tickUntil { server.strongholds().size == 1 }

        assertTrue(server.server.dispatchCommand(server.server.consoleSender, "netheronlyreload"))
        assertEquals(server.nether, server.server.join("steve").world)
        assertNotNull(server.plugin.dataConfig.getEndIslandLocation())
        server.stop()
        assertFalse(server.plugin.isEnabled)
    }

    @Test
    fun `the first start pastes the End island and moves the spawn away from it, later starts paste nothing`() {
        val server = StandInServer()
        val island = Location(server.nether, 0.0, 65.0, 0.0)
        val spawn = server.nether.spawnLocation

        assertEquals(Material.END_STONE, island.clone().subtract(0.0, 1.0, 0.0).block.type)
        assertEquals(island, server.plugin.dataConfig.getEndIslandLocation())
        assertTrue(YamlConfiguration.loadConfiguration(server.dataFile).contains("end-island"))
        // Lists this process's open file descriptors under /proc, which only exists on Linux, to
        // check that no .schem file is still held open after pasting.
        assertTrue(File("/proc/self/fd").listFiles()!!.none { it.canonicalPath.endsWith(".schem") })
        // The spawn must be at least 200 blocks from the island, on a solid block, with two air
        // blocks for the player to stand in.
        assertTrue(spawn.distance(island) >= 200)
        assertFalse(spawn.clone().subtract(0.0, 1.0, 0.0).block.isPassable)
        assertTrue(spawn.block.type.isAir && spawn.block.getRelative(0, 1, 0).type.isAir)

        val restarted = server.restart()
        restarted.stop()
        // The restarted worlds are new and the stored island is not pasted again, so the block
        // under the island point is air.
        assertEquals(Material.AIR, Location(restarted.nether, 0.0, 64.0, 0.0).block.type)
    }

    @Test
    fun `strongholds are found in the ranges, spaced, pasted without glass and stored, and only the missing ones`() {
        // Ends with the amount key, so each start appends its own count.
        val config = "strongholdsMinRange: 500\nstrongholdsMaxRange: 900\nspaceBetweenStrongholds: 200\nstrongholdAmount: "
        val server = StandInServer(config + "2\n")
        server.tickUntil { server.strongholds().size == 2 }

        val (first, second) = server.strongholds()
        assertTrue(first.distance(second) >= 200)
        for (location in server.strongholds()) {
            // The absolute value of each coordinate must lie in 500..900 on both axes.
            assertTrue(Math.abs(location.x) in 500.0..900.0 && Math.abs(location.z) in 500.0..900.0)
            // A 9x5x9 box around each location must hold no glass and exactly 12 END_PORTAL_FRAME
            // blocks.
            val room = (-4..4).flatMap { x -> (-1..3).flatMap { y -> (-4..4).map { z -> location.block.getRelative(x, y, z).type } } }
            assertFalse(Material.GLASS in room)
            assertEquals(12, room.count { it == Material.END_PORTAL_FRAME })
        }
        // The data.yml on disk must hold both strongholds under "locations".
        assertEquals(2, YamlConfiguration.loadConfiguration(server.dataFile).getConfigurationSection("locations")!!.getValues(false).size)

        // A restart with the same amount must add none; raising the amount to 3 must end at
        // exactly 3, so only the missing one is made.
        val same = server.restart()
        same.tick(20)
        assertEquals(2, same.strongholds().size)

        val raised = same.restart(config + "3\n")
        raised.tickUntil { raised.strongholds().size == 3 }
        raised.tick(20)
        raised.stop()
        assertEquals(3, raised.strongholds().size)
    }

    @Test
    fun `a column with a cave under its surface holds one stronghold`() {
        val server = StandInServer("strongholdsMinRange: 500\nstrongholdsMaxRange: 501\nspaceBetweenStrongholds: 200\nstrongholdAmount: 2\n")
        // Around each column: solid up to y=110, with a cave at y=65..70 in the column itself.
        for (x in 496..505) for (z in 496..505) for (y in 61..110) for ((sx, sz) in listOf(1 to 1, 1 to -1, -1 to 1, -1 to -1)) {
            // In each of the four mirrored 10x10 squares, only the 2x2 core gets air at y 65..70;
            // everything else from y 61 to 110 is netherrack.
            val cave = (x == 500 || x == 501) && (z == 500 || z == 501) && y in 65..70
            server.nether.getBlockAt(sx * x, y, sz * z).type = if (cave) Material.AIR else Material.NETHERRACK
        }
        // The range of 500..501 leaves little room, yet the two strongholds must still be at least
        // 200 apart, so a cave under the surface does not give that column a second stronghold.
        server.tickUntil { server.strongholds().size == 2 }
        server.stop()

        val (first, second) = server.strongholds()
        assertTrue(first.distance(second) >= 200)
    }

    @Test
    fun `a missing schematic file is reported and the generation goes on`() {
        val server = StandInServer("strongholdAmount: 2\n")
        // Deleting every schematic after the start makes each paste fail; the test ends once the
        // read error has been logged for both strongholds.
        File(server.root, "plugins/NetherOnly/schematics").listFiles()!!.forEach { it.delete() }
        server.tickUntil { server.logs.count { it.message.startsWith("Could not read the schematic file stronghold") } == 2 }
        server.stop()
    }
}
