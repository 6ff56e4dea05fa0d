/*
 * Holds the plugin's display name, used in log messages.
 */
package net.tordato.netheronly

class Settings {
    companion object {
        const val pluginName: String = "NetherOnly"
    }
}
