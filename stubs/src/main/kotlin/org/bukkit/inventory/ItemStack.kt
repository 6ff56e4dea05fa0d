// Stand-in for the server API's org.bukkit.inventory package: item stacks and a player's inventory with its two hands.
package org.bukkit.inventory

import org.bukkit.Material

class ItemStack @JvmOverloads constructor(var type: Material, var amount: Int = 1) {
    override fun toString() = "ItemStack{$type x $amount}"
}

interface Inventory {
    /** Stacks onto equal items first, then fills empty slots; returns what did not fit, by argument index. */
    fun addItem(vararg items: ItemStack): HashMap<Int, ItemStack>
}

class PlayerInventory : Inventory {
    /** Slot 0 is the main hand. */
    val contents = Array(36) { ItemStack(Material.AIR) }
    private var offHand = ItemStack(Material.AIR)

    val itemInMainHand: ItemStack
        get() = contents[0]

    val itemInOffHand: ItemStack
        get() = offHand

    fun setItemInMainHand(item: ItemStack) {
        contents[0] = item
    }

    fun setItemInOffHand(item: ItemStack) {
        offHand = item
    }

    override fun addItem(vararg items: ItemStack): HashMap<Int, ItemStack> {
        val left = HashMap<Int, ItemStack>()
        items.forEachIndexed { index, item ->
            var amount = item.amount
            for (slot in contents.indices.sortedBy { if (contents[it].type == item.type) 0 else 1 }) {
                if (amount == 0) break
                if (contents[slot].type.isAir) contents[slot] = ItemStack(item.type, 0)
                else if (contents[slot].type != item.type) continue
                val moved = minOf(amount, item.type.maxStackSize - contents[slot].amount)
                contents[slot].amount += moved
                amount -= moved
            }
            if (amount > 0) left[index] = ItemStack(item.type, amount)
        }
        return left
    }
}
