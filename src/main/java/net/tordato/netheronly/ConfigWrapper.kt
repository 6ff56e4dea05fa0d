/*
 * Reads the plugin's YAML settings from one file and appends any missing setting, with its default
 * and explanatory comment lines, to the end of that file. Each getter builds its comment lines and
 * asks getOrCreate for the value, which writes through save and reloads the config only when the
 * key is absent. The constructor calls every getter once, so a fresh or partial file gains all
 * keys at startup. Numeric getters clamp only the returned value and leave the stored number
 * unchanged.
 */
package net.tordato.netheronly

import com.google.common.base.Charsets

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

import org.bukkit.configuration.file.YamlConfiguration

class ConfigWrapper(private val file: File) {
    /**
     * Reassigned by getOrCreate after each append, so later lookups see the newly written key.
     */
    private var config = YamlConfiguration.loadConfiguration(file)
    /**
     * Bounds used by the numeric getters; some are also interpolated into the comment text written
     * to the file.
     */
    private val maxStrongholdAmount = 50
    private val minStrongholdAmount = 1
    private val minimumStrongholdsMinRange = 500
    private val maximumStrongholdMaxRange = 1000000
    private val minimumSpaceBetweenStrongholds = 1

    /**
     * Each getter called here appends its missing key, in this order, to the end of the file;
     * later calls only read.
     */
    init {
        allowOverworldAfterCompletion()
        disableOverworld()
        netherWorldName()
        strongholdAmount()
        strongholdsMinRange()
        strongholdsMaxRange()
        spaceBetweenStrongholds()
        allowWaterBucket()
        allowIceWater()
        spawnWithWoodenTools()
        spawnWithStoneTools()
        spawnWithIronTools()
        spawnWithBread()
        spawnWithWaterBucket()
        returnEyeOfEnder()
    }

    fun allowOverworldAfterCompletion(): Boolean {
        val comment = listOf(
            "# If true the player will be able to go to the overworld by making a portal after killing the enderdragon.",
            "# If false the player won't have to kill the enderdragon before unlocking the overworld."
        )

        // The cast throws ClassCastException if the file holds a value of another type under this
        // key; the other getters cast the same way.
        return getOrCreate("overworldAfterCompletion", default = true, comment) as Boolean
    }

    fun disableOverworld(): Boolean {
        val comment = listOf(
            "# The player won't be able to go to the overworld at all. This will overwrite overworldAfterCompletion."
        )

        return getOrCreate("disableOverworld", default = false, comment) as Boolean
    }

    fun netherWorldName(): String {
        val comment = listOf(
            "# Name of the nether world to use, the server creates world_nether by default"
        )

        return getOrCreate("netherWorldName", default = "world_nether", comment) as String
    }

    fun strongholdAmount(): Int {
        val comment = listOf(
            "# Amount of strongholds to spawn, 3 is recommended. Can't be lower than $minStrongholdAmount or higher than $maxStrongholdAmount",
            "# Use FAWE instead of WorldEdit if you want to generate many strongholds"
        )

        val amount = getOrCreate("strongholdAmount", default = 3, comment) as Int

        // Clamps to 1..50: a stored 0 returns 1, 80 returns 50 and 3 returns 3.
        return when {
            amount < minStrongholdAmount -> minStrongholdAmount
            amount > maxStrongholdAmount -> maxStrongholdAmount
            else -> amount
        }
    }

    fun strongholdsMinRange(): Int {
        val comment = listOf(
            "# The minimum range in blocks of which the strongholds will spawn from 0,0",
            "# Has to be lower than strongholdsMaxRange and can't be less than $minimumStrongholdsMinRange"
        )

        val minRange = getOrCreate("strongholdsMinRange", default = 1408, comment) as Int

        // Only a lower bound applies: a stored 100 returns 500, while any larger value is returned
        // as it is.
        return when {
            minRange < minimumStrongholdsMinRange -> minimumStrongholdsMinRange
            else -> minRange
        }
    }

    fun strongholdsMaxRange(): Int {
        val comment = listOf(
            "# The maximum range in blocks of which the strongholds will spawn from 0,0",
            "# Has to be higher than strongholdsMinRange and can't be more than 1 million"
        )

        val maxRange = getOrCreate("strongholdsMaxRange", default = 2688, comment) as Int

        // The cap is checked first, then the value must exceed the clamped minimum range; with a
        // min of 1408, a stored max of 1000 returns 1409, 2688 returns 2688 and 2000000 returns
        // 1000000.
        return when {
            maxRange > maximumStrongholdMaxRange -> maximumStrongholdMaxRange
            maxRange > this.strongholdsMinRange() -> maxRange
            else -> this.strongholdsMinRange() + 1
        }
    }

    fun spaceBetweenStrongholds(): Int {
        val comment = listOf(
            "# The minimum amount of blocks between strongholds",
            "# Can't be less than $minimumSpaceBetweenStrongholds"
        )

        val spaceBetweenStrongholds = getOrCreate("spaceBetweenStrongholds", default = 600, comment) as Int

        // A stored 0 or negative value returns 1.
        return when {
            spaceBetweenStrongholds < minimumSpaceBetweenStrongholds -> minimumSpaceBetweenStrongholds
            else -> spaceBetweenStrongholds
        }
    }

    fun allowWaterBucket(): Boolean {
        val comment = listOf(
            "# Players can use water buckets in the nether"
        )

        return getOrCreate("allowWaterBucket", default = false, comment) as Boolean
    }

    fun allowIceWater(): Boolean {
        val comment = listOf(
            "# Breaking ice will create water in the nether"
        )

        return getOrCreate("allowIceWater", default = false, comment) as Boolean
    }

    fun spawnWithWoodenTools(): Boolean {
        val comment = listOf(
            "# You will get wooden tools when you respawn"
        )

        return getOrCreate("spawnWithWoodenTools", default = false, comment) as Boolean
    }

    fun spawnWithStoneTools(): Boolean {
        val comment = listOf(
            "# You will get stone tools when you respawn"
        )

        return getOrCreate("spawnWithStoneTools", default = false, comment) as Boolean
    }

    fun spawnWithIronTools(): Boolean {
        val comment = listOf(
            "# You will get iron tools when you respawn"
        )

        return getOrCreate("spawnWithIronTools", default = false, comment) as Boolean
    }

    fun spawnWithBread(): Boolean {
        val comment = listOf(
            "# You will spawn with 8 bread when you respawn"
        )

        return getOrCreate("spawnWithBread", default = false, comment) as Boolean
    }

    fun spawnWithWaterBucket(): Boolean {
        val comment = listOf(
            "# You will spawn with a water bucket when you respawn"
        )

        return getOrCreate("spawnWithWaterBucket", default = false, comment) as Boolean
    }

    fun returnEyeOfEnder(): Boolean {
        val comment = listOf(
            "# After throwing the eye of ender, the eye will return to your inventory"
        )

        return getOrCreate("returnEyeOfEnder", default = false, comment) as Boolean
    }

    /**
     * Returns the stored value whenever the key is present, even if it is false or zero; otherwise
     * the default is appended to the file, the whole file is reloaded and the value is read back.
     */
    private fun getOrCreate(path: String, default: Any, comment: List<String>): Any {
        if (!config.contains(path)) {
            save(path, default, comment)
            config = YamlConfiguration.loadConfiguration(file)
        }

        // After the reload the key should be present; the default covers the case where it still
        // reads as null.
        return config[path] ?: default
    }

    // Rewrites the file with its old lines and appends the commented entry at the end
    fun save(path: String, value: Any, comments: List<String>) {
        // The whole file is read into memory first, because opening the FileOutputStream truncates
        // it.
        val oldValues = mutableListOf<String>()
        file.forEachLine { oldValues.add(it) }
        OutputStreamWriter(FileOutputStream(file), Charsets.UTF_8).use { writer ->
            oldValues.forEach { writer.write("$it\n") }
            // A blank line separates the new entry from the earlier content.
            writer.write("\n")
            comments.forEach { writer.write("$it\n") }
            // The value is written with its toString, so a String such as world_nether goes out
            // unquoted and a Boolean as true or false.
            writer.write("$path: $value\n")
        }
    }
}
