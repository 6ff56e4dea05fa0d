/*
 * Checks how config.yml is written and read. A first start of a StandInServer must fill in each
 * missing key beneath a comment while keeping the values the user set. A ConfigWrapper built on a
 * bare file must clamp numbers into range. A nether world name that matches no world must disable
 * the plug-in without any exception being logged.
 */
package net.tordato.netheronly

import java.io.File
import java.nio.file.Files
import java.util.logging.Level
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ConfigTest {
    /**
     * Every config key with the default text a first start is expected to write; the test finds
     * lines by their content, so the order of lines in the file is not checked.
     */
    private val defaults = linkedMapOf(
        "overworldAfterCompletion" to "true", "disableOverworld" to "false", "netherWorldName" to "world_nether",
        "strongholdAmount" to "3", "strongholdsMinRange" to "1408", "strongholdsMaxRange" to "2688",
        "spaceBetweenStrongholds" to "600", "allowWaterBucket" to "false", "allowIceWater" to "false",
        "spawnWithWoodenTools" to "false", "spawnWithStoneTools" to "false", "spawnWithIronTools" to "false",
        "spawnWithBread" to "false", "spawnWithWaterBucket" to "false", "returnEyeOfEnder" to "false"
    )

    @Test
    fun `the first start writes every key with its comment and default and keeps what the user set`() {
        val server = StandInServer("allowWaterBucket: true\n")
        val lines = server.configFile().readLines()
        server.stop()

        // The user's value must survive as the only line for that key, so the start did not add a
        // second, default line for it.
        assertEquals(listOf("allowWaterBucket: true"), lines.filter { it.startsWith("allowWaterBucket:") })
        // Removing the user-set key leaves 14 keys that must each appear as "key: default"; index
        // > 0 both proves the line exists (indexOf gives -1 when it is absent) and leaves room for
        // the line above it, which must be a "# " comment.
        for ((key, default) in defaults - "allowWaterBucket") {
            val index = lines.indexOf("$key: $default")
            assertTrue(index > 0, key)
            assertTrue(lines[index - 1].startsWith("# "), key)
        }
    }

    @Test
    fun `out-of-range values are clamped when read`() {
        val file = File(Files.createTempDirectory("config").toFile(), "config.yml")
        // Each call overwrites the same file with a single key and builds a fresh ConfigWrapper on
        // it, so every other key is absent and each assertion sees only the value under test.
        fun read(text: String) = file.apply { writeText(text) }.let(::ConfigWrapper)

        // Expected bounds: an amount of 1 to 50, a minimum range of at least 500, a maximum of at
        // most 1000000, and a spacing of at least 1; a maximum of 1408 comes back as 1409, one
        // more than the default minimum.
        assertEquals(1, read("strongholdAmount: 0").strongholdAmount())
        assertEquals(50, read("strongholdAmount: 80").strongholdAmount())
        assertEquals(500, read("strongholdsMinRange: 100").strongholdsMinRange())
        assertEquals(1409, read("strongholdsMaxRange: 1408").strongholdsMaxRange())
        assertEquals(1000000, read("strongholdsMaxRange: 2000000").strongholdsMaxRange())
        assertEquals(1, read("spaceBetweenStrongholds: 0").spaceBetweenStrongholds())
    }

    @Test
    fun `a missing nether world disables the plug-in`() {
        val server = StandInServer("netherWorldName: no_such_world\n")
        server.stop()

        // The severe message must name the world as it was configured, and the last check makes
        // sure the plug-in was disabled by this path rather than by a logged exception.
        assertTrue(server.logs.any { it.level == Level.SEVERE && it.message == "no_such_world world does not exist, disabling NetherOnly" })
        assertFalse(server.plugin.isEnabled)
        assertTrue(server.logs.none { it.thrown != null })
    }
}
