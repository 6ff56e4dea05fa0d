/*
 * Keeps the plugin's runtime state in data.yml: whether the dragon was killed, the end island
 * location and a list of stronghold locations. Each setter writes its change to disk at once.
 * Stronghold locations are also cached in memory, and the constructor creates the file before
 * loading it.
 */
package net.tordato.netheronly

import java.io.File

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.configuration.file.YamlConfiguration

class DataConfig(plugin: NetherOnly) {

    private val configName = "data.yml"
    private val file = File(plugin.dataFolder.absolutePath, configName)
    private val locationsPath = "locations"
    /**
     * Filled lazily by getStrongholdLocations and refreshed after each add; while it is empty,
     * every read goes back to the config.
     */
    private var strongholdLocations = listOf<Location>()

    private var config: YamlConfiguration

    init {
        if (!file.exists()) {
            file.parentFile.mkdirs()
            file.createNewFile()
        }

        config = YamlConfiguration.loadConfiguration(file)
    }

    /**
     * getBoolean yields false for a missing key, so a new file counts as the dragon not killed.
     */
    fun dragonIsKilled(): Boolean = config.getBoolean("dragon-killed")

    fun setDragonKilled(killed: Boolean) {
        config["dragon-killed"] = killed
        saveConfig()
    }

    fun getEndIslandLocation() = getLocation("end-island")

    fun setEndIslandLocation(location: Location) {
        this.setLocation("end-island", location)
        saveConfig()
    }

    fun getStrongholdLocations(): List<Location> {
        if (strongholdLocations.isEmpty()) {
            strongholdLocations = getMutableStrongholdLocations()
        }

        return strongholdLocations
    }

    fun addStrongholdLocation(location: Location) {
        val locations = getMutableStrongholdLocations()
        locations.add(location)

        // The whole list, old entries plus the new one, is rewritten under the indices 0, 1, 2 and
        // so on.
        saveStrongholdLocations(locations)

        strongholdLocations = getMutableStrongholdLocations()
    }

    private fun getMutableStrongholdLocations(): MutableList<Location> {
        // With no section yet, the result is an empty list.
        val locationsSection = config.getConfigurationSection(locationsPath) ?: return mutableListOf()

        val resultList = arrayListOf<Location>()

        for (locationKey in locationsSection.getValues(false).keys) {
            // Entries with no world name, or whose world Bukkit.getWorld cannot find, are skipped.
            getLocation("$locationsPath.$locationKey")?.apply { resultList.add(this) }
        }

        return resultList
    }

    private fun getLocation(path: String): Location? {
        val worldName = config.getString("$path.world") ?: return null
        val world = Bukkit.getWorld(worldName) ?: return null

        // Missing coordinates read as 0.0; yaw and pitch are neither stored nor restored.
        val x = config.getDouble("$path.x")
        val y = config.getDouble("$path.y")
        val z = config.getDouble("$path.z")

        return Location(world, x, y, z)
    }

    private fun saveStrongholdLocations(locations: List<Location>) {
        // createSection replaces the existing locations section, so only the passed list stays
        // stored.
        config.createSection(locationsPath)

        locations.forEachIndexed { index, location ->
            val locationPath = "$locationsPath.$index"
            this.setLocation(locationPath, location)
        }

        saveConfig()
    }

    private fun setLocation(path: String, location: Location) {
        // A location without a world writes nothing at that path.
        val world = location.world ?: return

        config["$path.world"] = world.name
        config["$path.x"] = location.x
        config["$path.y"] = location.y
        config["$path.z"] = location.z
    }

    private fun saveConfig() {
        config.save(file)
    }
}
