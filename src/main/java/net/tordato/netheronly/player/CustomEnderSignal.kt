package net.tordato.netheronly.player

import net.minecraft.server.v1_16_R1.BlockPosition
import net.minecraft.server.v1_16_R1.EntityEnderSignal
import net.tordato.netheronly.NetherOnly
import org.bukkit.Material
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld
import org.bukkit.entity.EnderSignal
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * Ender signal built on the NMS EnderSignal class, so that it can be spawned for a player
 * and optionally hand the Eye of Ender back to them.
 */
class CustomEnderSignal(private val player: Player, positionX: Double, positionY: Double, positionZ: Double)
    : EntityEnderSignal((player.world as CraftWorld).handle, positionX, positionY, positionZ) {

    private val plugin = NetherOnly.getInstance()!!

    /**
     * This is cleared at construction, so the signal does not drop its eye while eyes go back to
     * the player.
     */
    init {
        if (plugin.configWrapper.returnEyeOfEnder())
            this.shouldDropItem = false
    }

    /**
     * Keeps the signal from dropping its item when eyes are returned to the player.
     */
    override fun a(position: BlockPosition) {
        super.a(position)

        // This is cleared again after super.a, which may reassign the drop flag, so a returned eye
        // is not also dropped.
        if (plugin.configWrapper.returnEyeOfEnder())
            this.shouldDropItem = false
    }

    /**
     * Called when the EnderSignal despawns, it's used to check if Eye of Ender should be auto returned or not.
     */
    override fun die() {
        super.die()

        // The eye is handed back on every die call while the option is on.
        if (plugin.configWrapper.returnEyeOfEnder())
            player.inventory.addItem(ItemStack(Material.ENDER_EYE))
    }

    /**
     * Spawns the signal in its world.
     *
     * @return The Bukkit view of this signal.
     */
    fun spawn(): EnderSignal {
        this.world.addEntity(this)

        return this.bukkitEntity as EnderSignal
    }
}
