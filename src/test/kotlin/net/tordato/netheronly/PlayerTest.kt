/*
 * Covers what the plug-in does to players: where they land on a first join, a return and a
 * respawn, and which starter items config grants. It also covers when nether portals are blocked,
 * how water buckets and broken ice behave in the nether, and how an ender eye is thrown toward a
 * stored stronghold. Config changes go through setConfig, which edits config.yml and then reloads
 * the plug-in. The eye tests first tick until the plug-in has stored a stronghold location.
 */
package net.tordato.netheronly

import net.tordato.netheronly.player.CustomEnderSignal
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.BlockFace
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEnderSignal
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PlayerTest {
    /**
     * Counts an item across the inventory contents plus the off hand, summing stack sizes, so an
     * item is counted wherever it sits.
     */
    private fun CraftPlayer.count(type: Material) =
        (inventory.contents.toList() + inventory.itemInOffHand).filter { it.type == type }.sumOf { it.amount }

    /**
     * Writing the file is not enough on its own; reloadConfig makes the running plug-in read the
     * new value.
     */
    private fun StandInServer.setConfig(key: String, value: Any) {
        editConfig(key, value)
        plugin.reloadConfig()
    }

    /**
     * The first session ends at the overworld spawn, so on the second join the plug-in sees a
     * player outside the nether; that second join is the one under test.
     */
    private fun StandInServer.returning(name: String): CraftPlayer {
        server.join(name).apply { teleport(overworld.spawnLocation) }.quit()
        return server.join(name)
    }

    @Test
    fun `a first join lands at the nether spawn with the starter items that config enables`() {
        // Wooden and iron tools are on and stone tools off; bread and the water bucket are on.
        val server = StandInServer("spawnWithWoodenTools: true\nspawnWithIronTools: true\nspawnWithBread: true\nspawnWithWaterBucket: true\n")
        val player = server.server.join("steve")
        server.stop()

        assertEquals(server.nether.spawnLocation, player.location)
        // One wooden pickaxe and one iron hoe show that those sets were given, and no stone axe
        // shows that the disabled set was skipped.
        assertEquals(listOf(1, 1, 0), listOf(Material.WOODEN_PICKAXE, Material.IRON_HOE, Material.STONE_AXE).map { player.count(it) })
        // Ten occupied slots in all, with exactly 8 bread and one water bucket among them.
        assertEquals(10, player.inventory.contents.count { !it.type.isAir })
        assertEquals(8, player.count(Material.BREAD))
        assertEquals(1, player.count(Material.WATER_BUCKET))
    }

    @Test
    fun `a returning player outside the nether goes to a nether bed, else the nether spawn, unless the overworld is open`() {
        val server = StandInServer()
        val bed = Location(server.nether, 300.0, 61.0, 300.0)
        // sleeper sets a nether bed before leaving; returning() then makes the player leave from
        // the overworld and join again, and the player must land on that bed.
        server.server.join("sleeper").apply { bedSpawnLocation = bed }.quit()

        assertEquals(bed, server.returning("sleeper").location)
        assertEquals(server.nether.spawnLocation, server.returning("steve").location)
        // With overworldAfterCompletion off the overworld counts as open, so a returning player is
        // left in the overworld.
        server.setConfig("overworldAfterCompletion", false)
        assertEquals(server.overworld, server.returning("alex").world)
        server.stop()
    }

    @Test
    fun `a nether portal out of the locked nether is cancelled and one into the nether passes`() {
        val server = StandInServer()
        val player = server.server.join("steve")

        // A new player is in the nether and no kill is stored, so a portal out is cancelled; from
        // the overworld a portal goes through to the nether.
        assertTrue(player.enterPortal(TeleportCause.NETHER_PORTAL).isCancelled)
        assertEquals(server.nether, player.world)
        player.teleport(server.overworld.spawnLocation)
        assertFalse(player.enterPortal(TeleportCause.NETHER_PORTAL).isCancelled)
        assertEquals(server.nether, player.world)
        server.stop()
    }

    @Test
    fun `the overworld opens only after a kill with overworldAfterCompletion, or always without it, and never when disabled`() {
        val server = StandInServer()
        val player = server.server.join("steve")
        // Tries a nether portal and then puts the player back at the nether spawn, so every call
        // starts from the same place.
        fun locked() = player.enterPortal(TeleportCause.NETHER_PORTAL).isCancelled.also { player.teleport(server.nether.spawnLocation) }

        assertTrue(locked())
        // The expected order: locked by default, open after a stored kill, locked again once
        // disableOverworld is set even with the kill, then open with no kill once
        // overworldAfterCompletion is off.
        server.plugin.dataConfig.setDragonKilled(true)
        assertFalse(locked())
        server.setConfig("disableOverworld", true)
        assertTrue(locked())
        server.plugin.dataConfig.setDragonKilled(false)
        server.setConfig("disableOverworld", false)
        server.setConfig("overworldAfterCompletion", false)
        assertFalse(locked())
        server.stop()
    }

    @Test
    fun `every respawn gives the starter items and the nether spawn, and an anchor keeps its point`() {
        val server = StandInServer("spawnWithBread: true\n")
        val player = server.server.join("steve")

        // A respawn without an anchor must give the nether spawn; with an anchor, the anchor point
        // is kept and the player is placed there.
        assertEquals(server.nether.spawnLocation, player.respawn().respawnLocation)
        val anchor = Location(server.nether, 50.0, 61.0, 50.0)
        assertEquals(anchor, player.respawn(anchor).respawnLocation)
        assertEquals(anchor, player.location)
        // 8 bread from the join and 8 more from each of the two respawns make 24.
        assertEquals(24, player.count(Material.BREAD))
        server.stop()
    }

    @Test
    fun `a water bucket puts water at the clicked face in the nether`() {
        val server = StandInServer("allowWaterBucket: true\n")
        val player = server.server.join("steve").apply { inventory.setItemInMainHand(ItemStack(Material.WATER_BUCKET)) }
        // Right-clicking the top face of the block at y=60 must put water in the block above it,
        // at y=61.
        player.interact(Action.RIGHT_CLICK_BLOCK, server.nether.getBlockAt(10, 60, 10), BlockFace.UP)
        server.stop()

        assertEquals(Material.WATER, server.nether.getBlockAt(10, 61, 10).type)
    }

    @Test
    fun `no water without allowWaterBucket or outside the nether`() {
        val server = StandInServer()
        // The first click is in the nether with allowWaterBucket off; the second, made after
        // turning the option on, is in the overworld; neither may place water.
        val player = server.server.join("steve").apply { inventory.setItemInMainHand(ItemStack(Material.WATER_BUCKET)) }
        player.interact(Action.RIGHT_CLICK_BLOCK, server.nether.getBlockAt(10, 60, 10), BlockFace.UP)
        server.setConfig("allowWaterBucket", true)
        player.teleport(server.overworld.spawnLocation)
        player.interact(Action.RIGHT_CLICK_BLOCK, server.overworld.getBlockAt(10, 60, 10), BlockFace.UP)
        server.stop()

        assertEquals(Material.AIR, server.nether.getBlockAt(10, 61, 10).type)
        assertEquals(Material.AIR, server.overworld.getBlockAt(10, 61, 10).type)
    }

    @Test
    fun `broken ice leaves water in the nether with allowIceWater, and breaks as usual without`() {
        val server = StandInServer("allowIceWater: true\n")
        val player = server.server.join("steve")
        // Each of the three ice types is placed in its own column and broken; mapIndexed keeps the
        // type left behind, which must be water for all three.
        val ice = listOf(Material.ICE, Material.PACKED_ICE, Material.BLUE_ICE).mapIndexed { x, type ->
            server.nether.getBlockAt(x, 61, 5).apply { this.type = type; player.breakBlock(this) }.type
        }
        server.setConfig("allowIceWater", false)
        // With the option turned off, a broken ice block leaves air.
        val usual = server.nether.getBlockAt(0, 62, 5).apply { type = Material.ICE; player.breakBlock(this) }.type
        server.stop()

        assertEquals(List(3) { Material.WATER }, ice)
        assertEquals(Material.AIR, usual)
    }

    @Test
    fun `an eye thrown in the nether flies to the nearest stronghold and comes back with returnEyeOfEnder`() {
        // One stronghold makes the nearest one known, and returnEyeOfEnder makes the eye come
        // back.
        val server = StandInServer("strongholdAmount: 1\nreturnEyeOfEnder: true\n")
        server.tickUntil { server.plugin.dataConfig.getStrongholdLocations().isNotEmpty() }
        val stronghold = server.plugin.dataConfig.getStrongholdLocations().single()
        val player = server.server.join("steve").apply { inventory.setItemInMainHand(ItemStack(Material.ENDER_EYE, 2)) }

        // The throw is cancelled, and a single CustomEnderSignal appears instead, aimed at the
        // block of the stored stronghold; one of the two eyes leaves the hand.
        assertTrue(player.interact(Action.RIGHT_CLICK_AIR).isCancelled)
        val signal = server.nether.entities.filterIsInstance<CraftEnderSignal>().single()
        assertTrue(signal.handle is CustomEnderSignal)
        assertEquals(stronghold.block.location, signal.targetLocation.block.location)
        assertEquals(1, player.inventory.itemInMainHand.amount)
        val distance = signal.location.distance(stronghold)
        // After 10 ticks the eye must be closer to the stronghold; after 70 more it must be gone
        // and back in the inventory, making 2 again.
        server.tick(10)
        assertTrue(signal.location.distance(stronghold) < distance)
        server.tick(70)
        server.stop()
        assertTrue(signal.handle.dead)
        assertEquals(2, player.count(Material.ENDER_EYE))
    }

    @Test
    fun `the eye leaves the hand that holds it, a last eye leaves the hand empty, and none is thrown or taken without a stronghold`() {
        val server = StandInServer()
        val player = server.server.join("steve").apply { inventory.setItemInOffHand(ItemStack(Material.ENDER_EYE)) }
        // Before any stronghold is stored, a right click with the eye in the off hand neither
        // throws it nor takes it.
        player.interact(Action.RIGHT_CLICK_AIR)
        assertEquals(1, player.count(Material.ENDER_EYE))
        assertTrue(server.nether.entities.none { it is CraftEnderSignal })

        server.tickUntil { server.plugin.dataConfig.getStrongholdLocations().isNotEmpty() }
        // Once a stronghold exists, even a left click throws the off-hand eye, and a single eye
        // leaves that hand as AIR.
        player.interact(Action.LEFT_CLICK_AIR)
        assertEquals(Material.AIR, player.inventory.itemInOffHand.type)
        player.inventory.setItemInMainHand(ItemStack(Material.ENDER_EYE))
        player.inventory.setItemInOffHand(ItemStack(Material.ENDER_EYE))
        // With an eye in each hand, the main-hand eye is thrown and the off-hand eye stays.
        player.interact(Action.RIGHT_CLICK_AIR)
        assertEquals(Material.AIR, player.inventory.itemInMainHand.type)
        assertEquals(1, player.count(Material.ENDER_EYE))
        // A right click on a block is left uncancelled, and the count that follows shows it took
        // no eye.
        assertFalse(player.interact(Action.RIGHT_CLICK_BLOCK, server.nether.getBlockAt(0, 60, 0), BlockFace.UP).isCancelled)
        server.stop()
        // Stopping gives no thrown eye back, since returnEyeOfEnder keeps its default here.
        assertEquals(1, player.count(Material.ENDER_EYE))
    }
}
