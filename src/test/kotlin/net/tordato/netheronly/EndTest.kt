/*
 * Drives the End fight that the plug-in builds inside the nether. Entering an end portal moves a
 * player to the island at 0,65,0 and spawns one EndDragon with a boss bar. The tests then tick the
 * server to check the dragon's flight, block breaking, wing knock-back and crystal healing. They
 * also check who is on the bar, crystal immunity before the spawn, what a kill unlocks and cleanup
 * on stop. Each test builds its own StandInServer, and most reach the fight through fight(), using
 * hover() to keep the dragon in place where a test needs it there.
 */
package net.tordato.netheronly

import net.minecraft.server.v1_16_R1.DragonControllerPhase
import net.tordato.netheronly.endisland.EndDragon
import org.bukkit.ChatColor
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.boss.BarColor
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEnderDragon
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer
import org.bukkit.entity.EntityType
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityExplodeEvent
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class EndTest {
    /**
     * A lambda because each test has its own server, and so its own nether world for the Location.
     */
    private val island = { server: StandInServer -> Location(server.nether, 0.0, 65.0, 0.0) }

    private fun StandInServer.dragons() = nether.entities.filterIsInstance<CraftEnderDragon>()

    private fun StandInServer.crystals() = nether.entities.filter { it.type == EntityType.ENDER_CRYSTAL }

    /** A player who entered the end portal and so spawned the dragon. */
    private fun StandInServer.fight(): Pair<CraftPlayer, CraftEnderDragon> {
        // server here is the CraftServer inside StandInServer; single() fails the test when the
        // portal spawned no dragon or more than one.
        val player = server.join("steve")
        player.enterPortal(TeleportCause.END_PORTAL)
        return player to dragons().single()
    }

    /** Keeps the dragon where it is: hovering, it has no point to fly to. */
    private fun CraftEnderDragon.hover() = (handle as EndDragon).dragonControllerManager.setControllerPhase(DragonControllerPhase.HOVER)

    @Test
    fun `the end portal takes a player to the End island and spawns the dragon once, with its bar`() {
        val server = StandInServer()
        val player = server.server.join("steve")

        // The portal event comes back cancelled, yet the player stands on the island, so the
        // plug-in moves the player itself rather than letting the portal do it.
        assertTrue(player.enterPortal(TeleportCause.END_PORTAL).isCancelled)
        assertEquals(island(server), player.location)
        val dragon = server.dragons().single()
        assertTrue(dragon.handle is EndDragon)
        assertEquals(Location(server.nether, 6.4, 70.0, 6.0), dragon.location)
        assertTrue(server.logs.any { it.message == "The enderdragon has been spawned" })
        val bar = server.server.bossBars.single()
        // The bar is compared as one list so that a failure shows all four fields at once; a fresh
        // dragon has full progress, 1.0, and only the entering player is on the bar.
        assertEquals(listOf("Boss health", BarColor.PURPLE, 1.0, listOf(player)), listOf(bar.title, bar.color, bar.progress, bar.players))

        // Entering again at once leaves the player at the nether spawn; after 40 ticks the portal
        // takes the player to the island again, and there is still only one dragon.
        player.teleport(server.nether.spawnLocation)
        player.enterPortal(TeleportCause.END_PORTAL)
        assertEquals(server.nether.spawnLocation, player.location)
        server.tick(40)
        player.enterPortal(TeleportCause.END_PORTAL)
        assertEquals(island(server), player.location)
        assertEquals(1, server.dragons().size)
        server.stop()
    }

    @Test
    fun `no dragon spawns after a kill`() {
        val server = StandInServer()
        // With the kill stored in dataConfig before anyone enters, the portal must not spawn a
        // dragon.
        server.plugin.dataConfig.setDragonKilled(true)
        server.server.join("steve").enterPortal(TeleportCause.END_PORTAL)
        server.stop()

        assertTrue(server.dragons().isEmpty())
    }

    @Test
    fun `the dragon flies by its own movement tick`() {
        val server = StandInServer()
        val (_, dragon) = server.fight()
        val start = dragon.location
        // After 20 ticks the dragon must have moved, but must still be less than 40 blocks from
        // where it spawned.
        server.tick(20)
        server.stop()

        assertNotEquals(start, dragon.location)
        assertTrue(dragon.location.distance(start) < 40)
    }

    @Test
    fun `blocks the dragon's body meets are removed, unless dragon-immune or the explosion is cancelled`() {
        val server = StandInServer()
        val (_, dragon) = server.fight()
        // Hovering plus one tick puts the body part in a fixed place, so the cube built around it
        // is still inside the body on the next tick.
        dragon.hover()
        server.tick()
        // children[2] is the part the test calls the body; cube() sets a 3x3x3 region, starting at
        // the part's feet and going upward, to one type and returns those blocks so their types
        // can be read later.
        val body = (dragon.handle as EndDragon).children[2]
        fun cube(type: Material) = (-1..1).flatMap { x -> (0..2).flatMap { y -> (-1..1).map { z ->
            server.nether.getBlockAt(body.locX().toInt() + x, body.locY().toInt() + y, body.locZ().toInt() + z).apply { this.type = type }
        } } }
        // Records every EntityExplodeEvent, so the test can see that the block breaking is
        // reported as an explosion caused by the dragon.
        val explosions = mutableListOf<EntityExplodeEvent>()
        val listener = object : Listener {
            @EventHandler
            fun onExplode(event: EntityExplodeEvent) { explosions.add(event) }
        }
        server.server.pluginManager.registerEvents(listener, server.plugin)

        val stone = cube(Material.STONE)
        server.tick()
        assertTrue(stone.all { it.type == Material.AIR })
        // single() also proves that exactly one explosion event was fired in that tick.
        assertEquals(dragon, explosions.single().entity)

        // Obsidian must survive the same contact, as a block that the dragon does not break.
        val obsidian = cube(Material.OBSIDIAN)
        server.tick()
        assertTrue(obsidian.all { it.type == Material.OBSIDIAN })

        // A second listener cancels every later explosion; with it in place the stone must stay,
        // so the plug-in checks for cancellation before it removes blocks.
        server.server.pluginManager.registerEvents(object : Listener {
            @EventHandler
            fun cancel(event: EntityExplodeEvent) { event.isCancelled = true }
        }, server.plugin)
        val kept = cube(Material.STONE)
        server.tick()
        server.stop()
        assertTrue(kept.all { it.type == Material.STONE })
    }

    @Test
    fun `a living entity under a wing is pushed and hit, and one at the body's centre is not flung`() {
        val server = StandInServer()
        val (_, dragon) = server.fight()
        dragon.hover()
        val alex = server.server.join("alex")
        val bob = server.server.join("bob")
        server.tick(5)
        // alex is placed at the dragon's own position, the spot the test counts as under a wing;
        // bob is placed at the centre of the body part's box, at the dragon's height.
        alex.teleport(dragon.location)
        val body = (dragon.handle as EndDragon).children[2].boundingBox
        bob.teleport(Location(server.nether, (body.minX + body.maxX) / 2.0, dragon.location.y, (body.minZ + body.maxZ) / 2.0))
        server.tick()
        server.stop()

        // 15.0 means alex lost 5 of a player's default 20 health and was pushed more than 5 blocks
        // away, while bob stays within 5 blocks.
        assertEquals(15.0, alex.health)
        assertTrue(alex.location.distance(dragon.location) > 5)
        assertTrue(bob.location.distance(dragon.location) < 5)
    }

    @Test
    fun `an end crystal heals the hurt dragon and the bar follows its health`() {
        val server = StandInServer()
        val (_, dragon) = server.fight()
        dragon.hover()
        // With health set to 100 of the 200 the bar divides by, crystal healing must raise it
        // above 102; tickUntil fails the test after 30 seconds if that never happens.
        dragon.health = 100.0
        server.tickUntil { dragon.health > 102 }
        server.stop()

        // The bar's progress must equal health divided by 200 at the moment the loop stopped.
        assertEquals(dragon.health / 200, server.server.bossBars.single().progress, 1e-6)
    }

    @Test
    fun `a hit sets the bar and adds players within 20 blocks, joiners within 300 get it and quitters lose it`() {
        val server = StandInServer()
        val (player, dragon) = server.fight()
        dragon.hover()
        // near is 15 blocks below the dragon, inside 20 blocks; far is 301 blocks off along x,
        // beyond both 20 and 300.
        val near = server.server.join("near").apply { teleport(dragon.location.apply { y -= 15 }) }
        val far = server.server.join("far").apply { teleport(dragon.location.apply { x += 301 }) }
        player.hit(dragon, 10f)
        val bar = server.server.bossBars.single()
        // A hit of 10 on a dragon at 200 leaves 190, so the progress is 190 / 200 = 0.95; far is
        // not added because the hit only collects players within 20 blocks.
        assertEquals(0.95, bar.progress, 1e-6)
        assertEquals(setOf(player, near), bar.players.toSet())

        // Once everyone has quit, the bar must be empty; on rejoining, near (within 300 blocks)
        // gets the bar back and far does not.
        player.quit()
        near.quit()
        far.quit()
        assertTrue(bar.players.isEmpty())
        assertEquals(setOf(near), setOf(server.server.join("near"), server.server.join("far")).filter { it in bar.players }.toSet())
        server.stop()
    }

    @Test
    fun `end crystals take no damage until the dragon has spawned`() {
        val server = StandInServer()
        val player = server.server.join("steve")
        // The island must hold at least two crystals; a hit before the portal spawns the dragon
        // leaves the first one alive, and a hit after it kills the second.
        val (first, second) = server.crystals()
        player.hit(first, 1f)
        assertFalse((first as CraftEntity).handle.dead)

        player.enterPortal(TeleportCause.END_PORTAL)
        player.hit(second, 1f)
        server.stop()
        assertTrue((second as CraftEntity).handle.dead)
    }

    @Test
    fun `killing the dragon stores the kill, empties the bar, opens the portal and the overworld, and tells everyone`() {
        val server = StandInServer()
        val (player, dragon) = server.fight()
        // 500 damage is more than the dragon's 200 health, so this one hit kills it.
        player.hit(dragon, 500f)
        // Reads the 5x5 square at y=61 under the island; only the count of END_PORTAL blocks, 20
        // of the 25, is checked, not their shape.
        val portal = (-2..2).flatMap { x -> (-2..2).map { z -> server.nether.getBlockAt(x, 61, z).type } }

        assertTrue(dragon.handle.dead)
        // data.yml is read back from disk, so the kill must have been saved to the file, not only
        // held in memory.
        assertTrue(YamlConfiguration.loadConfiguration(server.dataFile).getBoolean("dragon-killed"))
        assertTrue(server.server.bossBars.single().players.isEmpty())
        assertEquals(20, portal.count { it == Material.END_PORTAL })
        assertTrue(player.messages.single().contains("${ChatColor.DARK_PURPLE}enderdragon ${ChatColor.GRAY}has been defeated!"))
        player.teleport(server.nether.spawnLocation)
        // Under the default overworldAfterCompletion the kill opens the overworld, so a nether
        // portal now passes and the player lands there.
        assertFalse(player.enterPortal(TeleportCause.NETHER_PORTAL).isCancelled)
        assertEquals(server.overworld, player.world)
        server.stop()
    }

    @Test
    fun `stopping the server removes the spawned dragon`() {
        val server = StandInServer()
        val (_, dragon) = server.fight()
        server.stop()

        // Both the handle's dead flag and the world's entity list are checked, so stopping must
        // remove the dragon from the world.
        assertTrue(dragon.handle.dead)
        assertTrue(server.dragons().isEmpty())
    }
}
