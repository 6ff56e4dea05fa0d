/*
 * Base for plugin commands that register themselves with the server's command map as soon as they
 * are constructed, displacing any command already bound to the same name or aliases. On execution
 * it first checks permission and the argument count derived from the usage string. It then routes
 * player and console senders to separate overridable handlers, which return false unless
 * overridden. setUsage colours the usage brackets and counts the required arguments.
 */
package net.tordato.netheronly.command

import net.tordato.netheronly.utils.ReflectionUtils

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.command.CommandSender
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.command.SimpleCommandMap
import org.bukkit.entity.Player

open class Command : org.bukkit.command.Command {

    private val commandMap: SimpleCommandMap

    constructor(name: String, description: String, permission: String, aliases: List<String>) :
            super(name, description, "${ChatColor.GRAY}/${ChatColor.WHITE}$name", aliases) {

        // The server's command map is not exposed, so it is read via reflection
        commandMap = ReflectionUtils.getVariable(Bukkit.getServer(), "commandMap") as SimpleCommandMap
        setPermission(permission)

        var knownCommands: MutableMap<String, org.bukkit.command.Command>? = null
        // The field is looked up on the superclass of the map's runtime class; if reading it
        // fails, knownCommands stays null and nothing is removed.
        val knownCommandsField = ReflectionUtils.getField(commandMap.javaClass.superclass, "knownCommands")
        try {
            knownCommands = knownCommandsField!!.get(commandMap) as MutableMap<String, org.bukkit.command.Command>
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // Old entries are removed before register so that the bare name and aliases point at this
        // instance.
        overrideKnownCommands(knownCommands)
        commandMap.register("", this)
    }

    constructor(name: String, description: String, permission: String) : this(name, description, permission, emptyList<String>())

    // Drops any existing registration under this command's name or aliases
    private fun overrideKnownCommands(commands: MutableMap<String, org.bukkit.command.Command>?) {
        if (commands != null) {
            commands.remove(name)
            for (alias in aliases) {
                commands.remove(alias)
            }
        }
    }

    /**
     * Stays 0, meaning no arguments are required, until setUsage is called.
     */
    private var requiredLength: Byte = 0

    final override fun execute(sender: CommandSender, label: String, args: Array<String>): Boolean {
        // The silent check sends nothing itself, so this custom reply is the only message a denied
        // sender sees.
        if (!testPermissionSilent(sender)) {
            sender.sendMessage("${ChatColor.RED}You cannot do that!")
            return false
        }
        if (args.size < requiredLength) {
            sender.sendMessage(this.usage)
            return false
        }
        if (sender is Player) {
            return execute(sender, label, args)
        } else if (sender is ConsoleCommandSender) {
            return execute(sender, label, args)
        }
        // Senders that are neither players nor the console, such as command blocks, get false
        // here.
        return false
    }

    open fun execute(player: Player, label: String, args: Array<String>): Boolean {
        return false
    }

    open fun execute(sender: ConsoleCommandSender, label: String, args: Array<String>): Boolean {
        return false
    }

    protected fun getUsage(label: String): String {
        return StringBuilder().append(ChatColor.GRAY).append('/').append(label).append(this.usage).toString()
    }

    protected fun isPlayerCheck(sender: CommandSender): Boolean {
        if (sender !is Player) {
            sender.sendMessage("${ChatColor.RED}Only players can use this command.")
            return false
        }
        return true
    }

    protected fun couldNotFind(sender: CommandSender, what: String, thing: String) {
        sender.sendMessage("${ChatColor.GRAY}Could not find $what${ChatColor.GRAY}'${ChatColor.YELLOW}$thing${ChatColor.GRAY}'.")
    }

    override fun setUsage(usage: String): org.bukkit.command.Command {
        // Each '<' marks a required argument
        requiredLength = usage.count { it == '<' }.toByte()
        // For example, "<world> [radius]" gives requiredLength 1, with the brackets grey and the
        // argument names white.
        val newUsage = usage
                .replace("<", "${ChatColor.GRAY}<${ChatColor.WHITE}")
                .replace(">", "${ChatColor.GRAY}>")
                .replace("[", "${ChatColor.GRAY}[${ChatColor.WHITE}")
                .replace("]", "${ChatColor.GRAY}]")
        return super.setUsage(newUsage)
    }
}
