// Stand-in for the server API's org.bukkit.event.player package: the player events the plug-in listens to.
package org.bukkit.event.player

import org.bukkit.Location
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.block.Action
import org.bukkit.inventory.ItemStack

open class PlayerEvent(val player: Player) : Event()

class PlayerJoinEvent(player: Player) : PlayerEvent(player)

class PlayerQuitEvent(player: Player) : PlayerEvent(player)

/**
 * This event has no hand, while the server's event tells which hand clicked through getHand.
 */
class PlayerInteractEvent(
    player: Player, val action: Action, val item: ItemStack?, val clickedBlock: Block?, val blockFace: BlockFace
) : PlayerEvent(player), Cancellable {
    override var isCancelled = false
}

class PlayerRespawnEvent(player: Player, var respawnLocation: Location, val isAnchorSpawn: Boolean) : PlayerEvent(player)

class PlayerTeleportEvent(player: Player, var to: Location?, val cause: TeleportCause) : PlayerEvent(player), Cancellable {
    override var isCancelled = false

    enum class TeleportCause { NETHER_PORTAL, END_PORTAL }
}
