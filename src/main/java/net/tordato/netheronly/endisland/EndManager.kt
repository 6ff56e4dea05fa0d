/*
 * Keeps the end-island state that survives restarts: the island location and the dragon-killed
 * flag are read from DataConfig at construction, and each change is written back through the
 * property setters. The nether world is resolved by configured name on each access, and twenty
 * end-portal blocks are placed at height 61 once the dragon dies.
 */
package net.tordato.netheronly.endisland

import net.tordato.netheronly.DataConfig
import net.tordato.netheronly.NetherOnly

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World

class EndManager(
    val plugin: NetherOnly
) {

    private val dataConfig: DataConfig = plugin.dataConfig
    /**
     * Looked up once at construction, and the portal locations below are bound to this world until
     * placePortalBlocks rebinds them to the nether world loaded then. netherWorldName is a
     * computed getter, so reading it here is valid even though it is declared later.
     */
    private val nether = Bukkit.getWorld(netherWorldName)

    /**
     * Block centres of a 5-by-5 area around block (0, 61, 0), leaving out the centre and the four
     * corners, so 25 - 5 = 20 portal blocks.
     */
    private val portalBlockLocations = listOf(
        Location(nether, 0.5, 61.0, 1.5),
        Location(nether, 1.5, 61.0, 0.5),
        Location(nether, 0.5, 61.0, -0.5),
        Location(nether, -0.5, 61.0, 0.5),

        Location(nether, 1.5, 61.0, 1.5),
        Location(nether, 1.5, 61.0, -0.5),
        Location(nether, -0.5, 61.0, -0.5),
        Location(nether, -0.5, 61.0, 1.5),

        Location(nether, -0.5, 61.0, 2.5),
        Location(nether, 0.5, 61.0, 2.5),
        Location(nether, 1.5, 61.0, 2.5),

        Location(nether, 2.5, 61.0, 1.5),
        Location(nether, 2.5, 61.0, 0.5),
        Location(nether, 2.5, 61.0, -0.5),

        Location(nether, 1.5, 61.0, -1.5),
        Location(nether, 0.5, 61.0, -1.5),
        Location(nether, -0.5, 61.0, -1.5),

        Location(nether, -1.5, 61.0, -0.5),
        Location(nether, -1.5, 61.0, 0.5),
        Location(nether, -1.5, 61.0, 1.5),
    )

    var endLocation: Location? = dataConfig.getEndIslandLocation()
        set(value) {
            // A null assignment is ignored, so once set the location is never cleared. Each
            // non-null value is saved to DataConfig before the field changes.
            value?.let {
                dataConfig.setEndIslandLocation(it)
                field = it
            }
        }

    var dragonKilled = dataConfig.dragonIsKilled()
        set(value) {
            // Saved before the field is assigned, so the stored flag follows every change made
            // here.
            dataConfig.setDragonKilled(value)
            field = value
        }

    fun allowOverworldAfterCompletion(): Boolean =
        plugin.configWrapper.allowOverworldAfterCompletion() && !plugin.configWrapper.disableOverworld()

    fun placePortalBlocks() {
        netherWorld?.let {
            portalBlockLocations.forEach { location ->
                location.world = it
                location.block.type = Material.END_PORTAL
            }
        }
    }

    val netherWorld: World?
        get() = Bukkit.getWorld(netherWorldName)

    val netherWorldName: String
        get() = plugin.configWrapper.netherWorldName()

    fun inNether(world: World?) = plugin.inNether(world)

}
