// Stand-in for the server API's org.bukkit.configuration package: a section of nested values read and written by dotted paths.
package org.bukkit.configuration

open class ConfigurationSection(protected var values: MutableMap<String, Any?> = LinkedHashMap()) {

    fun contains(path: String) = get(path) != null

    operator fun get(path: String): Any? {
        val keys = path.split('.')
        var map: Map<String, Any?> = values
        for (key in keys.dropLast(1)) map = map[key] as? Map<String, Any?> ?: return null
        val value = map[keys.last()]
        return if (value is MutableMap<*, *>) ConfigurationSection(value as MutableMap<String, Any?>) else value
    }

    operator fun set(path: String, value: Any?) {
        val keys = path.split('.')
        var map = values
        for (key in keys.dropLast(1)) {
            map = map[key] as? MutableMap<String, Any?> ?: LinkedHashMap<String, Any?>().also { map[key] = it }
        }
        if (value == null) map.remove(keys.last()) else map[keys.last()] = value
    }

    fun getBoolean(path: String) = get(path) as? Boolean ?: false

    fun getDouble(path: String) = (get(path) as? Number)?.toDouble() ?: 0.0

    fun getString(path: String): String? = get(path)?.takeIf { it !is ConfigurationSection }?.toString()

    fun getConfigurationSection(path: String) = get(path) as? ConfigurationSection

    fun createSection(path: String): ConfigurationSection {
        val section = LinkedHashMap<String, Any?>()
        set(path, section)
        return ConfigurationSection(section)
    }

    /**
     * Unlike the server API, where deep set to true lists every nested key under its full dotted
     * path, this stub keeps only the top-level keys, with nested maps as they stand.
     */
    fun getValues(deep: Boolean): Map<String, Any?> =
        values.mapValues { (_, value) -> if (value is MutableMap<*, *> && !deep) ConfigurationSection(value as MutableMap<String, Any?>) else value }
}
