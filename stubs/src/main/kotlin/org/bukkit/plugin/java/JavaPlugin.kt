// Stand-in for the server API's JavaPlugin: the base class of a plug-in, set up by the plug-in manager that loads it.
package org.bukkit.plugin.java

import java.io.File
import java.io.InputStream
import java.net.URLClassLoader
import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.PluginDescriptionFile

abstract class JavaPlugin : Plugin {
    final override lateinit var server: Server
        private set
    lateinit var description: PluginDescriptionFile
        private set
    final override lateinit var dataFolder: File
        private set
    private lateinit var classLoader: URLClassLoader
    final override var isEnabled = false
        private set

    final override val name: String
        get() = description.name

    final override val logger: Logger by lazy { Logger.getLogger(name) }

    internal fun init(server: Server, description: PluginDescriptionFile, dataFolder: File, classLoader: URLClassLoader) {
        this.server = server
        this.description = description
        this.dataFolder = dataFolder
        this.classLoader = classLoader
    }

    internal fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    /** Reads a file packed in the plug-in's own jar. */
    final override fun getResource(filename: String): InputStream? = classLoader.findResource(filename)?.openStream()

    open fun onEnable() {}

    open fun onDisable() {}

    /** The stand-in keeps no configuration of its own for a plug-in; plug-ins read their files themselves. */
    open fun reloadConfig() {}
}
