/*
 * Checks the netheronlyreload command. It must reread config.yml into configWrapper so that an
 * edited value shows at once. It replies to the console in plain text and to players in colour. It
 * refuses players without the netheronly.config.reload permission and leaves the old value in
 * place.
 */
package net.tordato.netheronly

import org.bukkit.ChatColor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ReloadCommandTest {
    @Test
    fun `the console reloads the config and edited values take effect at once`() {
        val server = StandInServer()
        // editConfig only changes the file, so allowWaterBucket becomes true only if the command
        // reloads it.
        server.editConfig("allowWaterBucket", true)
        server.server.dispatchCommand(server.server.consoleSender, "netheronlyreload")
        server.stop()

        assertEquals(listOf("Config reloaded."), server.server.consoleSender.messages)
        assertTrue(server.plugin.configWrapper.allowWaterBucket())
    }

    @Test
    fun `only a player with the permission reloads`() {
        val server = StandInServer()
        val denied = server.server.join("denied")
        val allowed = server.server.join("allowed").apply { permissions.add("netheronly.config.reload") }
        server.editConfig("allowWaterBucket", true)

        server.server.dispatchCommand(denied, "netheronlyreload")
        assertEquals(listOf("${ChatColor.RED}You cannot do that!"), denied.messages)
        // The refused command must not reload the config, even as a side effect.
        assertFalse(server.plugin.configWrapper.allowWaterBucket())

        server.server.dispatchCommand(allowed, "netheronlyreload")
        server.stop()
        assertEquals(listOf("${ChatColor.GREEN}Config reloaded."), allowed.messages)
        assertTrue(server.plugin.configWrapper.allowWaterBucket())
    }
}
