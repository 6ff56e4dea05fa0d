// Stand-in for the server API's org.bukkit.command package: commands, their senders and the command map.
package org.bukkit.command

abstract class Command protected constructor(
    val name: String, description: String, usageMessage: String, val aliases: List<String>
) {
    private var usageMessage = usageMessage
    private var permission: String? = null

    val usage: String
        get() = usageMessage

    open fun setUsage(usage: String): Command {
        usageMessage = usage
        return this
    }

    fun setPermission(permission: String?) {
        this.permission = permission
    }

    fun testPermissionSilent(target: CommandSender): Boolean = permission.let { it == null || target.hasPermission(it) }

    abstract fun execute(sender: CommandSender, label: String, args: Array<String>): Boolean
}

interface CommandSender {
    val name: String
    fun sendMessage(message: String)
    fun hasPermission(name: String): Boolean
}

interface ConsoleCommandSender : CommandSender

open class SimpleCommandMap {
    protected val knownCommands = HashMap<String, Command>()

    fun register(fallbackPrefix: String, command: Command): Boolean {
        (listOf(command.name) + command.aliases).forEach {
            knownCommands.putIfAbsent(it.lowercase(), command)
            knownCommands["$fallbackPrefix:${it.lowercase()}"] = command
        }
        // Always true here, even when the name was already taken; Bukkit's register returns false
        // then.
        return true
    }

    /** Runs a command line without its slash; false when no command has that label. */
    fun dispatch(sender: CommandSender, commandLine: String): Boolean {
        val words = commandLine.trim().split(Regex("\\s+"))
        val command = knownCommands[words[0].lowercase()] ?: return false
        command.execute(sender, words[0], words.drop(1).toTypedArray())
        return true
    }
}
