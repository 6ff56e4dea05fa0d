// Stand-in for the server API's org.bukkit.boss package: a boss bar and the players it is shown to.
package org.bukkit.boss

import org.bukkit.entity.Player

enum class BarColor { PURPLE }

enum class BarStyle { SOLID }

enum class BarFlag { PLAY_BOSS_MUSIC }

class BossBar(var title: String, var color: BarColor, var style: BarStyle, vararg flags: BarFlag) {
    val players = mutableListOf<Player>()

    var progress = 1.0
        set(value) {
            require(value in 0.0..1.0) { "Progress must be between 0.0 and 1.0 ($value)" }
            field = value
        }

    fun addPlayer(player: Player) {
        if (player !in players) players.add(player)
    }

    fun removePlayer(player: Player) {
        players.remove(player)
    }

    fun removeAll() = players.clear()
}
