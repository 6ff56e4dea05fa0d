/*
 * Entry point for placing and finding strongholds. Each spawnStrongholds call reads range and
 * spacing from the plugin config and runs a new StrongholdCreator. The one StrongholdManager is
 * kept across calls, so spacing checks and nearest lookups see every stronghold stored so far.
 */
package net.tordato.netheronly.stronghold

import net.tordato.netheronly.NetherOnly
import org.bukkit.Location
import org.bukkit.World

class StrongholdFacade(private val plugin: NetherOnly) {
    private val manager = StrongholdManager(plugin.dataConfig)
    fun spawnStrongholds(amount: Int, world: World) {
        val minRange = plugin.configWrapper.strongholdsMinRange()
        val maxRange = plugin.configWrapper.strongholdsMaxRange()
        val spaceBetween = plugin.configWrapper.spaceBetweenStrongholds()
        val strongholdCreator =
            StrongholdCreator(
                plugin,
                manager,
                minRange,
                maxRange,
                amount,
                spaceBetween.toDouble()
            )
        strongholdCreator.spawn(world)
    }

    fun getNearestStronghold(location: Location): Location? {
        return manager.getNearestLocation(location)
    }

}
