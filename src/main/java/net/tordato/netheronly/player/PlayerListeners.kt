package net.tordato.netheronly.player

import net.tordato.netheronly.NetherOnly
import org.bukkit.Material
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerRespawnEvent
import org.bukkit.event.player.PlayerTeleportEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.PlayerInventory

/**
 * Class that holds player related event handlers.
 *
 * @param plugin The instance of NetherOnly
 */
class PlayerListeners(private val plugin: NetherOnly): Listener {

    /**
     * Take care of water filling into the Nether.
     *
     * @param event The player interaction event
     */
    @EventHandler(ignoreCancelled = true)
    fun onWaterPlace(event: PlayerInteractEvent) {
        val clickedBlock = event.clickedBlock
        val item = event.item

        if (event.action == Action.RIGHT_CLICK_BLOCK && item != null && clickedBlock != null) {
            val world = clickedBlock.world

            if (plugin.inNether(world) && item.type == Material.WATER_BUCKET
                    && plugin.configWrapper.allowWaterBucket()) {
                // The water goes into the block touching the clicked face, where a bucket would
                // place it.
                val relative = clickedBlock.getRelative(event.blockFace)
                relative.type = Material.WATER
            }
        }
    }

    /**
     * Take care of ice melting into the Nether
     *
     * @param event The block break event
     */
    @EventHandler(ignoreCancelled = true)
    fun onIceBreak(event: BlockBreakEvent) {
        val block = event.block

        // Any material whose name contains ICE counts, such as PACKED_ICE and BLUE_ICE.
        if (!block.type.toString().contains("ICE")) return

        val player = event.player

        if (!plugin.inNether(player.world) || !plugin.configWrapper.allowIceWater()) {
            return
        }

        event.block.type = Material.WATER
    }

    /**
     * Handles when player joins the server.
     *
     * Will take care of teleport them to the Nether and adding items to their inventory
     *
     * @param event The player join event
     */
    @EventHandler
    fun onPlayerJoin(event: PlayerJoinEvent) {
        val player = event.player
        // Without a Nether world, nothing changes on join.
        val netherWorld = this.plugin.netherWorld ?: return

        // A first join always goes to the Nether spawn with starter items, whatever
        // canBeInOverworld says.
        if (!player.hasPlayedBefore()) {
            player.teleport(netherWorld.spawnLocation)

            addStarterItems(player.inventory)

            return
        }

        if (plugin.inNether(player.world)) return

        val bedLocation = player.bedSpawnLocation

        if (!canBeInOverworld()) {
            if (bedLocation != null) {
                // Beds are matched by world name. A bed in any other world falls through to the
                // Nether spawn.
                if (bedLocation.world?.name == netherWorld.name) {
                    player.teleport(bedLocation);
                    return
                }
            }

            player.teleport(netherWorld.spawnLocation)
        }
    }

    /**
     * Handles when player uses the Nether Portal.
     *
     * @param event The player portal event
     */
    @EventHandler
    fun onNetherPortalUse(event: PlayerTeleportEvent) {
        if (event.cause != PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) return

        val to = event.to ?: return

        // Only portal trips leading out of the Nether can be cancelled. Trips into it pass.
        if (plugin.inNether(to.world)) return

        if (!canBeInOverworld()) {
            event.isCancelled = true
        }
    }

    /**
     * Handles if a player is allowed to be in the Overworld.
     *
     * @return true if player can be inside the Overworld
     */
    private fun canBeInOverworld(): Boolean {
        // Worked cases: a disabled Overworld gives false. With completion required, a killed
        // dragon gives true and a living dragon gives false. With completion not required, the
        // result is true.
        if (this.plugin.configWrapper.disableOverworld()) return false

        if (this.plugin.configWrapper.allowOverworldAfterCompletion() && this.plugin.dataConfig.dragonIsKilled()) {
            return true
        }

        return !this.plugin.configWrapper.allowOverworldAfterCompletion()
    }


    /**
     * Handles when player respawns on the server.
     *
     * @param event The player respawn event
     */
    @EventHandler
    fun onPlayerRespawn(event: PlayerRespawnEvent) {
        // Starter items are given on every respawn, anchor respawns included, before any location
        // check.
        addStarterItems(event.player.inventory)

        // Respawn anchors keep their own location.
        if (event.isAnchorSpawn) return

        val netherWorld = this.plugin.netherWorld ?: return

        if (!canBeInOverworld()) {
            event.respawnLocation = netherWorld.spawnLocation
        }

    }

    /**
     * Adds the starter items to player's inventory.
     *
     * @param inventory The player's inventory instance
     */
    private fun addStarterItems(inventory: Inventory) {
        // Each enabled tier is added separately, so several tool sets can be given together.
        if (plugin.configWrapper.spawnWithWoodenTools()) {
            addWoodenTools(inventory)
        }

        if (plugin.configWrapper.spawnWithStoneTools()) {
            addStoneTools(inventory)
        }

        if (plugin.configWrapper.spawnWithIronTools()) {
            addIronTools(inventory)
        }

        if (plugin.configWrapper.spawnWithBread())  {
            addBread(inventory)
        }

        if (plugin.configWrapper.spawnWithWaterBucket()) {
            addWaterBucket(inventory)
        }
    }

    /**
     * Adds wooden tools to player's inventory
     *
     * @param inventory Player's inventory instance
     */
    private fun addWoodenTools(inventory: Inventory) {
        listOf(ItemStack(Material.WOODEN_AXE),
                ItemStack(Material.WOODEN_PICKAXE),
                ItemStack(Material.WOODEN_SHOVEL),
                ItemStack(Material.WOODEN_HOE)).forEach(inventory::addItem)
    }

    /**
     * Adds stone tools to player's inventory
     *
     * @param inventory Player's inventory instance
     */
    private fun addStoneTools(inventory: Inventory) {
        listOf(ItemStack(Material.STONE_AXE),
                ItemStack(Material.STONE_PICKAXE),
                ItemStack(Material.STONE_SHOVEL),
                ItemStack(Material.STONE_HOE)).forEach(inventory::addItem)
    }

    /**
     * Adds iron tools to player's inventory
     *
     * @param inventory Player's inventory instance
     */
    private fun addIronTools(inventory: Inventory) {
        listOf(ItemStack(Material.IRON_AXE),
                ItemStack(Material.IRON_PICKAXE),
                ItemStack(Material.IRON_SHOVEL),
                ItemStack(Material.IRON_HOE)).forEach(inventory::addItem)
    }

    /**
     * Adds starter food to player's inventory
     *
     * @param inventory Player's inventory instance
     */
    private fun addBread(inventory: Inventory) {
        inventory.addItem(ItemStack(Material.BREAD, 8))
    }

    /**
     * Adds water bucket to player's inventory
     *
     * @param inventory Player's inventory instance
     */
    private fun addWaterBucket(inventory: Inventory) {
        inventory.addItem(ItemStack(Material.WATER_BUCKET))
    }

    /**
     * Take care of using and throwing eyes in the Nether
     *
     * @param event The player's interact event
     */
    @EventHandler
    fun onEyeThrow(event: PlayerInteractEvent) {
        val item = event.item

        if (item != null) {
            // This matches both LEFT_CLICK_AIR and RIGHT_CLICK_AIR. Clicks on a block pass through
            // untouched.
            if (item.type != Material.ENDER_EYE || !event.action.toString().contains("AIR")) return

            val player = event.player

            if (!plugin.inNether(player.world)) return

            // This runs before the hand check, so any air click with an eye in the Nether stops
            // the normal throw.
            event.isCancelled = true

            val inventory = player.inventory
            val mainItem = inventory.itemInMainHand
            val offItem = inventory.itemInOffHand

            // event.item only shows that an eye was used. One hand must still hold an eye for
            // removeEnderEye to take it from.
            if (mainItem.type != item.type && offItem.type != item.type) return

            // If no stronghold is found, no signal is spawned and no eye is taken.
            val nearestStronghold = this.plugin.strongholdFacade.getNearestStronghold(player.location) ?: return
            val spawnLocation = player.eyeLocation
            val enderSignal = CustomEnderSignal(player, spawnLocation.x, spawnLocation.y, spawnLocation.z)
            val spawnedSignal = enderSignal.spawn()

            spawnedSignal.targetLocation = nearestStronghold

            this.removeEnderEye(inventory)
        }
    }

    /**
     * Removes a single ender eye from user's inventory
     *
     * @param inventory Player Inventory
     */
    private fun removeEnderEye(inventory: PlayerInventory) {
        val mainItem = inventory.itemInMainHand
        val offItem = inventory.itemInOffHand

        // The main hand is checked first. Otherwise the off hand is assumed to hold the eye, which
        // onEyeThrow checked. A stack of 1 becomes AIR instead of amount 0.
        if (mainItem.type == Material.ENDER_EYE) {
            val newAmount = mainItem.amount - 1
            if (newAmount <= 0) {
                inventory.setItemInMainHand(ItemStack(Material.AIR))
            } else {
                mainItem.amount = newAmount
            }
        } else {
            val newAmount = offItem.amount - 1
            if (newAmount <= 0) {
                inventory.setItemInOffHand(ItemStack(Material.AIR))
            } else {
                offItem.amount = newAmount
            }
        }
    }

}
