// Stand-in for the server API's YamlConfiguration: a configuration section loaded from and saved to a YAML file with SnakeYAML.
package org.bukkit.configuration.file

import java.io.File
import org.bukkit.configuration.ConfigurationSection
import org.yaml.snakeyaml.DumperOptions
import org.yaml.snakeyaml.Yaml

class YamlConfiguration : ConfigurationSection() {

    fun save(file: File) {
        val options = DumperOptions().apply { defaultFlowStyle = DumperOptions.FlowStyle.BLOCK }
        file.writeText(Yaml(options).dump(values))
    }

    companion object {
        /** An unreadable or empty file gives an empty configuration. */
        @JvmStatic
        fun loadConfiguration(file: File): YamlConfiguration {
            val config = YamlConfiguration()
            try {
                (Yaml().load<Any?>(file.readText()) as? Map<*, *>)?.let { config.values = stringKeys(it) }
            } catch (e: Exception) {
                System.err.println("Cannot load $file: ${e.message}")
            }
            return config
        }

        // YAML reads a key such as 0 as a number, while paths name keys as text.
        private fun stringKeys(map: Map<*, *>): MutableMap<String, Any?> =
            map.entries.associateTo(LinkedHashMap()) { (key, value) ->
                key.toString() to if (value is Map<*, *>) stringKeys(value) else value
            }
    }
}
