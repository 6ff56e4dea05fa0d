// Stand-in for the server API's org.bukkit.plugin package: plug-ins, their description and the manager that loads, enables and calls them.
package org.bukkit.plugin

import java.io.File
import java.io.InputStream
import java.lang.reflect.Method
import java.net.URLClassLoader
import java.util.logging.Level
import java.util.logging.Logger
import org.bukkit.Server
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

interface Plugin {
    val name: String
    val dataFolder: File
    val server: Server
    val logger: Logger
    val isEnabled: Boolean
    fun getResource(filename: String): InputStream?
}

/** The plugin.yml of a plug-in's jar. */
class PluginDescriptionFile(val name: String, val main: String, val version: String)

class PluginManager(private val server: Server, private val pluginsFolder: File) {
    private val plugins = LinkedHashMap<String, JavaPlugin>()
    private val handlers = mutableListOf<Triple<Plugin, Listener, Method>>()

    val pluginList: Collection<JavaPlugin>
        get() = plugins.values

    fun getPlugin(name: String): Plugin? = plugins[name]

    /** Loads a plug-in from a jar (or a folder of classes) by its plugin.yml. */
    fun loadPlugin(file: File): JavaPlugin {
        val loader = URLClassLoader(arrayOf(file.toURI().toURL()), javaClass.classLoader)
        val yml = loader.findResource("plugin.yml").openStream().use { Yaml().load<Map<String, Any?>>(it) }
        val description = PluginDescriptionFile(yml["name"].toString(), yml["main"].toString(), yml["version"].toString())
        val plugin = Class.forName(description.main, true, loader).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.init(server, description, File(pluginsFolder, description.name), loader)
        plugins[description.name] = plugin
        return plugin
    }

    fun enablePlugin(plugin: JavaPlugin) {
        if (plugin.isEnabled) return
        server.logger.info("Enabling ${plugin.name} v${plugin.description.version}")
        plugin.setEnabled(true)
        try {
            plugin.onEnable()
        } catch (e: Throwable) {
            server.logger.log(Level.SEVERE, "Error occurred while enabling ${plugin.name}", e)
            disablePlugin(plugin)
        }
    }

    fun disablePlugin(plugin: Plugin) {
        if (plugin !is JavaPlugin || !plugin.isEnabled) return
        server.logger.info("Disabling ${plugin.name}")
        plugin.setEnabled(false)
        // The plug-in's scheduled tasks stay queued here, while the server cancels them when it
        // disables the plug-in.
        handlers.removeAll { it.first === plugin }
        plugin.onDisable()
    }

    fun registerEvents(listener: Listener, plugin: Plugin) {
        // Only public methods are found here. The server also finds private handlers declared on
        // the listener's class, and it throws if the plug-in is not enabled.
        for (method in listener.javaClass.methods) {
            if (method.getAnnotation(EventHandler::class.java) == null || method.parameterCount != 1) continue
            handlers.add(Triple(plugin, listener, method))
        }
    }

    /** Calls each handler whose event type fits, in the order they were registered. */
    fun callEvent(event: Event) {
        for ((_, listener, method) in handlers.toList()) {
            if (!method.parameterTypes[0].isInstance(event)) continue
            if (method.getAnnotation(EventHandler::class.java).ignoreCancelled && (event as? Cancellable)?.isCancelled == true) continue
            try {
                method.invoke(listener, event)
            } catch (e: java.lang.reflect.InvocationTargetException) {
                server.logger.log(Level.SEVERE, "Could not pass ${event.javaClass.simpleName} to ${listener.javaClass.name}", e.targetException)
            }
        }
    }
}
