// Stand-in for WorldEdit's ClipboardHolder and PasteBuilder: builds the operation that pastes a clipboard.
package com.sk89q.worldedit.session

import com.sk89q.worldedit.EditSession
import com.sk89q.worldedit.extent.clipboard.Clipboard
import com.sk89q.worldedit.function.operation.Operation
import com.sk89q.worldedit.math.BlockVector3
import org.bukkit.Material

class ClipboardHolder(val clipboard: Clipboard) {
    fun createPaste(session: EditSession) = PasteBuilder(clipboard, session)
}

class PasteBuilder(private val clipboard: Clipboard, private val session: EditSession) {
    private var to = BlockVector3(0, 0, 0)
    private var ignoreAir = false

    fun to(target: BlockVector3) = apply { to = target }

    fun ignoreAirBlocks(ignore: Boolean) = apply { ignoreAir = ignore }

    /** Queues each block at target + Offset + (x,y,z), and the end crystals at target + Offset + Pos. */
    fun build(): Operation {
        val target = to
        val skipAir = ignoreAir
        return Operation {
            val bx = target.x + clipboard.offset[0]
            val by = target.y + clipboard.offset[1]
            val bz = target.z + clipboard.offset[2]
            for (y in 0 until clipboard.height) for (z in 0 until clipboard.length) for (x in 0 until clipboard.width) {
                val type = clipboard.blockAt(x, y, z)
                // Only plain air is skipped here; WorldEdit's ignoreAirBlocks also skips cave air
                // and void air, since it tests whether the block's material counts as air.
                if (skipAir && type == Material.AIR) continue
                session.setBlock(bx + x, by + y, bz + z, type)
            }
            for (p in clipboard.crystals) session.spawnEndCrystal(bx + p[0], by + p[1], bz + p[2])
        }
    }
}
