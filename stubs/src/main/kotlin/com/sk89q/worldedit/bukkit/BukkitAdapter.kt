// Stand-in for WorldEdit's BukkitAdapter and BukkitWorld: wraps a Bukkit world for an edit session.
package com.sk89q.worldedit.bukkit

class BukkitWorld(val world: org.bukkit.World)

object BukkitAdapter {
    fun adapt(world: org.bukkit.World): BukkitWorld = BukkitWorld(world)
}
