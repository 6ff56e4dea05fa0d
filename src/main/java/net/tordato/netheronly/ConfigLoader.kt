/*
 * Ensures a named resource exists as a file in the plugin's data folder, copying the plugin's
 * bundled resource there on first use, and returns that file.
 */
package net.tordato.netheronly

import java.io.File

import org.apache.commons.io.FileUtils
import org.bukkit.plugin.Plugin

class ConfigLoader {

    fun loadResource(plugin: Plugin, resource: String): File? {
        val dataFolder = plugin.dataFolder

        if (!dataFolder.exists()) {
            dataFolder.mkdir()
        }

        val file = File(dataFolder, resource)
        try {
            // An existing file is kept as it is, so edits to it survive; any error is only
            // printed.
            if (!file.exists()) {
                file.createNewFile()
                val input = plugin.getResource(resource)
                FileUtils.copyInputStreamToFile(input, file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return File(dataFolder, resource)
    }
}
