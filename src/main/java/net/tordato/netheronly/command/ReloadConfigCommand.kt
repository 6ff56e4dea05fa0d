/*
 * Command that reloads the plugin's configuration for a player or the console. Constructing it is
 * enough to register it, and because no usage is set it needs no arguments.
 */
package net.tordato.netheronly.command

import net.tordato.netheronly.NetherOnly

import org.bukkit.ChatColor
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.Player

class ReloadConfigCommand(private val plugin: NetherOnly) : Command("netheronlyreload", "Reload the config file", "netheronly.config.reload") {
    override fun execute(player: Player, label: String, args: Array<String>): Boolean {
        // Goes through NetherOnly.reloadConfig, which also rebuilds configWrapper.
        plugin.reloadConfig()
        player.sendMessage("${ChatColor.GREEN}Config reloaded.")
        return true
    }

    override fun execute(sender: ConsoleCommandSender, label: String, args: Array<String>): Boolean {
        plugin.reloadConfig()
        sender.sendMessage("Config reloaded.")
        return true
    }
}
