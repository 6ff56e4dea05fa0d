/*
 * Holds stronghold locations in memory, seeded from the data config at construction, and writes
 * each new one back to the config. Lookups are linear scans: the nearest location by distance, and
 * whether any location lies within a range.
 */
package net.tordato.netheronly.stronghold

import net.tordato.netheronly.DataConfig
import org.bukkit.Location

class StrongholdManager(private val config: DataConfig) {
    private val strongholdLocations = config.getStrongholdLocations().toMutableList()

    internal fun addLocation(location: Location) {
        strongholdLocations.add(location)
        config.addStrongholdLocation(location)
    }

    /**
     * Returns null when no strongholds are known; on equal distances the first in list order wins,
     * since the comparison is strict.
     */
    internal fun getNearestLocation(location: Location): Location? {
        var resultLocation: Location? = null
        var lastNearestDistance = Double.MAX_VALUE

        for(strongholdLocation in strongholdLocations) {
            val distance = location.distance(strongholdLocation)
            if(distance < lastNearestDistance) {
                lastNearestDistance = distance
                resultLocation = strongholdLocation
            }
        }

        return resultLocation
    }

    internal fun strongholdInRange(location: Location, range: Double): Boolean {
        return strongholdInRange(location, strongholdLocations, range)
    }

    /**
     * The range is inclusive, and an empty list gives false.
     */
    internal fun strongholdInRange(location: Location, locations: List<Location>, range: Double): Boolean {
        for(strongholdLocation in locations) {
            if(strongholdLocation.distance(location) <= range) {
                return true
            }
        }
        return false
    }
}
