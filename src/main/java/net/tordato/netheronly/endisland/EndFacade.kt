/*
 * Builds one EndManager shared with the listeners and registers those listeners at construction.
 * It pastes the island into the nether world only while no end location is stored.
 */
package net.tordato.netheronly.endisland

import net.tordato.netheronly.NetherOnly

class EndFacade(private val plugin: NetherOnly) {

    private val endManager = EndManager(plugin)
    private val endListeners = EndListeners(endManager)

    init {
        plugin.server.pluginManager.registerEvents(endListeners, plugin)
    }

    fun createEndIfNotExists() {
        // Add schematic
        if (endManager.endLocation == null) {
            val nether = plugin.netherWorld ?: return
            // Paste island
            val endGenerator = EndGenerator(endManager)
            // The world spawn is checked first, against the same fixed paste point the island
            // uses.
            endGenerator.setValidSpawnpoint(nether)
            endGenerator.spawn(nether)
        }
    }

    fun removeEnderDragon() = endListeners.removeEnderDragon()

}
