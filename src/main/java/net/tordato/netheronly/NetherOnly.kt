/*
 * Bukkit plugin entry point that, on enable, loads the config and opens the stored data. It then
 * disables itself if the configured nether world is missing. Only after that check does it
 * register the reload command, build the stronghold and End helpers, create the End if absent,
 * register player listeners and top up strongholds to the configured count. Later lookups of the
 * nether world and its name go through configWrapper on every call, so a config reload takes
 * effect without a restart.
 */
package net.tordato.netheronly

import java.io.File
import java.util.logging.Level

import net.tordato.netheronly.command.ReloadConfigCommand
import net.tordato.netheronly.endisland.EndFacade
import net.tordato.netheronly.player.PlayerListeners
import net.tordato.netheronly.stronghold.StrongholdFacade

import org.bukkit.Bukkit
import org.bukkit.World
import org.bukkit.plugin.java.JavaPlugin

class NetherOnly : JavaPlugin() {

    lateinit var configLoader: ConfigLoader
    private var configFile: File? = null
    lateinit var configWrapper: ConfigWrapper

    lateinit var strongholdFacade: StrongholdFacade
    lateinit var endFacade: EndFacade

    lateinit var dataConfig: DataConfig

    companion object {
        private var instance: NetherOnly? = null

        /**
         * Caches the plugin after the first lookup; if the plugin manager returns null, the cast
         * to the non-null type throws instead of returning null.
         */
        fun getInstance(): NetherOnly? {
            if (instance != null) return instance

            instance = Bukkit.getPluginManager().getPlugin("NetherOnly") as NetherOnly
            return instance
        }
    }

    override fun onEnable() {
        configLoader = ConfigLoader()

        val version = description.version
        logger.log(Level.INFO, "Enabling ${Settings.pluginName} $version")

        // Must run before anything reads configWrapper, including netherWorldExist below, because
        // that property is lateinit.
        loadConfig()

        dataConfig = DataConfig(this)

        if (!netherWorldExist()) {
            logger.log(Level.SEVERE, "${configWrapper.netherWorldName()} world does not exist, disabling ${Settings.pluginName}")
            server.pluginManager.disablePlugin(this)
            return
        }

        registerCommands()

        strongholdFacade = StrongholdFacade(this)

        endFacade = EndFacade(this)
        endFacade.createEndIfNotExists()

        registerListeners()

        generateStrongholds()
    }

    override fun onDisable() {
        // The guard is needed because onEnable returns early when the nether world is missing,
        // leaving endFacade uninitialized.
        if (this::endFacade.isInitialized)
            endFacade.removeEnderDragon()
    }

    override fun reloadConfig() {
        super.reloadConfig()
        loadConfig()
    }

    private fun loadConfig() {

        // Once a resource file has loaded it is remembered in configFile, so later reloads rebuild
        // the wrapper from that same file instead of loading the resource again.
        val provided = configFile
        if (provided != null) {
            configWrapper = ConfigWrapper(provided)
            return
        }

        val file = configLoader.loadResource(this, "config.yml")
        configWrapper = if (file != null) {
            configFile = file
            ConfigWrapper(file)
        } else {
            // When loadResource yields null, the wrapper reads config.yml in the data folder
            // directly, and configFile stays null so the next reload tries the resource again.
            ConfigWrapper(getConfigFile())
        }
    }

    private fun getConfigFile(): File {
        return File("$dataFolder/config.yml")
    }

    private fun registerCommands() {
        ReloadConfigCommand(this)
    }

    private fun registerListeners() {
        Bukkit.getPluginManager().registerEvents(PlayerListeners(this), this)
    }

    private fun generateStrongholds() {

        // For example, an amount of 5 with 3 stored locations spawns 2; with more stored than
        // configured the result is negative and generation is skipped.
        val strongholdsToSpawn = configWrapper.strongholdAmount() - dataConfig.getStrongholdLocations().size

        if (strongholdsToSpawn <= 0) return

        val netherWorld = server.getWorld(configWrapper.netherWorldName())

        if (netherWorld == null) {
            logger.log(Level.SEVERE, "${configWrapper.netherWorldName()} world does not exist, could not generate strongholds.")
            return
        }

        if (dataConfig.getStrongholdLocations().size < configWrapper.strongholdAmount()) {
            logger.log(Level.INFO, "Generating strongholds, do not close the server.")
            strongholdFacade.spawnStrongholds(strongholdsToSpawn, netherWorld)
        }
    }

    fun netherWorldExist(): Boolean {
        return server.getWorld(netherWorldName) != null
    }

    val netherWorld: World?
        get() = server.getWorld(netherWorldName)

    fun inNether(world: World?): Boolean {
        if (world == null) return false
        return world.name == netherWorldName
    }

    private val netherWorldName: String
        get() = configWrapper.netherWorldName()
}
