/*
 * Runs the boss fight on the end island, which sits inside the nether world. Entering an end
 * portal there is cancelled and replaced by a teleport to the stored island location, and the
 * first such entry spawns a custom dragon whose health drives a boss bar. The dragon, the bar and
 * the teleport cooldown live only in memory, while the killed flag and the island location persist
 * through EndManager. Killing the dragon places portal blocks and may announce overworld access.
 */
package net.tordato.netheronly.endisland

import java.util.UUID
import java.util.logging.Level

import net.tordato.netheronly.NetherOnly

import org.bukkit.Bukkit
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.boss.BarColor
import org.bukkit.boss.BarFlag
import org.bukkit.boss.BarStyle
import org.bukkit.boss.BossBar
import org.bukkit.entity.EnderDragon
import org.bukkit.entity.Entity
import org.bukkit.entity.EntityType
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.event.entity.EntityDeathEvent
import org.bukkit.event.entity.EntityRegainHealthEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.event.player.PlayerTeleportEvent

class EndListeners(private val endManager: EndManager) : Listener {
    /**
     * Assigned only in onPortalEnter, and only when it is null and the dragon is not killed.
     * Nothing in this class sets it back to null.
     */
    private var spawnedDragon: EnderDragon? = null
    private var bossBar: BossBar? = null
    /**
     * Holds players teleported in the last 40 ticks, so further end-portal events for them are
     * cancelled without another teleport.
     */
    private var teleportCooldownSet = mutableSetOf<UUID>()

    @EventHandler(ignoreCancelled = true)
    fun onCrystalDamage(event: EntityDamageEvent) {
        // Crystals are invulnerable only until a dragon has been spawned, and after that they take
        // damage normally.
        if (spawnedDragon != null) {
            return
        }
        // Cancel end crystal damage
        if (event.entityType == EntityType.ENDER_CRYSTAL) {
            event.isCancelled = true
        }
    }

    @EventHandler(ignoreCancelled = true)
    fun onDragonKill(event: EntityDeathEvent) {
        val entity = event.entity
        if (isSummonedDragon(entity)) {
            endManager.dragonKilled = true

            bossBar?.removeAll()
            endManager.placePortalBlocks()
            if (endManager.allowOverworldAfterCompletion()) {
                Bukkit.getOnlinePlayers().forEach { player ->
                    player.sendMessage(
                        "${ChatColor.GRAY}The ${ChatColor.DARK_PURPLE}enderdragon ${ChatColor.GRAY}has been" +
                                " defeated! You can now travel to the ${ChatColor.DARK_PURPLE}overworld " +
                                "${ChatColor.GRAY}by making a nether ${ChatColor.DARK_PURPLE}portal${ChatColor.GRAY}."
                    )
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    fun onPlayerQuit(event: PlayerQuitEvent) {
        bossBar?.removePlayer(event.player)
    }

    @EventHandler(ignoreCancelled = true)
    fun onPlayerJoin(event: PlayerJoinEvent) {
        if (spawnedDragon != null && !endManager.dragonKilled) {
            val player = event.player
            if (endManager.inNether(player.world)) {
                // A joining player in the nether gets the bar only within 300 blocks of the
                // dragon.
                if (player.location.distance(spawnedDragon!!.location) < 300) {
                    bossBar?.addPlayer(player)
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    fun onPortalEnter(event: PlayerTeleportEvent) {
        if (event.cause != PlayerTeleportEvent.TeleportCause.END_PORTAL) {
            return
        }
        val player = event.player
        val uuid = player.uniqueId
        // Only handle end portals in the nether world
        if (player.world.name != endManager.netherWorldName) {
            return
        }
        // Ignore teleport
        event.isCancelled = true
        // Without a stored island, or during the cooldown, the portal does nothing, because the
        // teleport was already cancelled.
        val endLocation = endManager.endLocation
        if (endLocation != null && !teleportCooldownSet.contains(uuid)) {
            // Teleport the player to the end island
            teleportCooldownSet.add(uuid)
            player.teleport(endLocation)
            // Remove the cooldown so the player can leave after 40 ticks
            NetherOnly.getInstance()?.let {
                Bukkit.getScheduler().runTaskLater(it, Runnable { teleportCooldownSet.remove(uuid) }, 40L)
            }

            if (spawnedDragon == null && !endManager.dragonKilled) {
                // Spawned in the player's current world, which is the nether, near the island's
                // paste point at (0, 65, 0).
                val spawnLocation = Location(player.world, 6.4, 70.0, 6.0)
                spawnedDragon = spawnDragon(spawnLocation)
                NetherOnly.getInstance()?.logger?.log(Level.INFO, "The enderdragon has been spawned")
                spawnedDragon?.let { startBossBattle(it, player) }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    fun onDragonDamage(event: EntityDamageEvent) {
        val entity = event.entity
        if (isSummonedDragon(entity) && entity is EnderDragon) {
            if (bossBar == null) {
                return
            }
            if (spawnedDragon != null) {
                // Progress uses health after this hit, so 150 health and 30 damage against 200 max
                // health gives 0.6.
                setBarProgress((entity.health - event.damage) / entity.maxHealth)
                // Add nearest players
                for (player in getNearbyPlayers(spawnedDragon!!.location, 20.0)) {
                    // Each hit adds players within a 20-block box around the dragon, so later
                    // arrivals also see the bar.
                    bossBar!!.addPlayer(player)
                }
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    fun onDragonHealthRegain(event: EntityRegainHealthEvent) {
        val entity = event.entity
        if (isSummonedDragon(entity) && entity is EnderDragon) {
            if (bossBar == null) {
                return
            }
            // Same as onDragonDamage but adds the healing, so 150 health plus 10 regained against
            // 200 max health gives 0.8.
            setBarProgress((entity.health + event.amount) / entity.maxHealth)
        }
    }

    fun removeEnderDragon() {
        spawnedDragon?.remove()
    }

    private fun getNearbyPlayers(location: Location, radius: Double): List<Player> {
        // getNearbyEntities takes half-sizes, so radius is the reach on each axis from the centre.
        // A location with no world yields an empty list.
        return location.world?.getNearbyEntities(location, radius, radius, radius)?.filterIsInstance<Player>()
            ?: listOf()
    }

    private fun setBarProgress(amount: Double) {
        // Clamp from 0 to 1
        val newAmount = if (amount > 1.0) 1.0 else if (amount < 0.0) 0.0 else amount

        bossBar!!.progress = newAmount
    }

    private fun isSummonedDragon(entity: Entity): Boolean {
        // Matches only the dragon stored by this listener, by UUID, and only in the configured
        // nether world, so other ender dragons are ignored.
        return entity is EnderDragon &&
                spawnedDragon != null &&
                entity.uniqueId == (spawnedDragon?.uniqueId ?: UUID.randomUUID())
                && entity.world.name == endManager.netherWorldName
    }

    private fun spawnDragon(location: Location): EnderDragon? {
        // Spawns the EndDragon, starts its takeoff and returns its Bukkit entity. A location
        // without a world gives null.
        return location.world?.let {
            val nmsDragon = EndDragon(it)
            nmsDragon.spawn(location)
            nmsDragon.takeOff()
            return nmsDragon.bukkitEntity as EnderDragon
        }
    }

    private fun startBossBattle(dragon: EnderDragon, player: Player) {
        // A new bar starts full and is shown only to the triggering player. Other players join
        // through onDragonDamage or onPlayerJoin.
        dragon.setAI(true)
        bossBar = Bukkit.getServer().createBossBar(
            "Boss health",
            BarColor.PURPLE,
            BarStyle.SOLID,
            BarFlag.PLAY_BOSS_MUSIC
        )

        setBarProgress(1.0)
        bossBar!!.addPlayer(player)
    }

}
