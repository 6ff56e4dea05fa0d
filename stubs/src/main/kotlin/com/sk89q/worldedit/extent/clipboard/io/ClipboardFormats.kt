// Stand-in for WorldEdit's clipboard I/O: ClipboardFormat(s) and a reader for Sponge schematics (version 2, ".schem").
package com.sk89q.worldedit.extent.clipboard.io

import com.sk89q.worldedit.extent.clipboard.Clipboard
import net.kyori.adventure.nbt.BinaryTagIO
import org.bukkit.Material
import java.io.Closeable
import java.io.File
import java.io.InputStream

interface ClipboardFormat {
    fun getReader(stream: InputStream): ClipboardReader
}

interface ClipboardReader : Closeable {
    /** The clipboard, or null when the stream is not a readable schematic. */
    fun read(): Clipboard?
}

object SpongeSchematicFormat : ClipboardFormat {
    override fun getReader(stream: InputStream): ClipboardReader = object : ClipboardReader {
        // Any parse failure gives null here, unlike WorldEdit's ClipboardReader.read, which throws
        // an IOException.
        override fun read(): Clipboard? = try {
            parse(stream)
        } catch (e: Exception) {
            null
        }

        override fun close() = stream.close()
    }

    private fun parse(stream: InputStream): Clipboard {
        val root = BinaryTagIO.unlimitedReader().read(stream, BinaryTagIO.Compression.GZIP)
        val (width, height, length) = listOf("Width", "Height", "Length").map { root.getShort(it).toInt() }
        require(width > 0 && height > 0 && length > 0) { "no schematic size" }
        val offset = root.getIntArray("Offset").takeIf { it.size == 3 } ?: intArrayOf(0, 0, 0)

        val paletteTag = root.getCompound("Palette")
        val palette = HashMap<Int, Material>()
        for (name in paletteTag.keySet()) {
            val bare = name.removePrefix("minecraft:").substringBefore('[').uppercase()
            palette[paletteTag.getInt(name)] = Material.valueOf(bare)
        }

        // BlockData holds one varint palette id per block.
        val data = root.getByteArray("BlockData")
        val blocks = Array(width * height * length) { Material.AIR }
        var pos = 0
        for (i in blocks.indices) {
            var id = 0
            var shift = 0
            do {
                val b = data[pos++].toInt()
                id = id or ((b and 0x7F) shl shift)
                shift += 7
            } while (b and 0x80 != 0)
            blocks[i] = palette[id] ?: error("palette id $id missing")
        }

        val crystals = mutableListOf<DoubleArray>()
        val entities = root.getList("Entities")
        for (i in 0 until entities.size()) {
            val entity = entities.getCompound(i)
            if (entity.getString("Id") != "minecraft:end_crystal") continue
            val p = entity.getList("Pos")
            crystals.add(doubleArrayOf(p.getDouble(0), p.getDouble(1), p.getDouble(2)))
        }
        return Clipboard(width, height, length, offset, blocks, crystals)
    }
}

/**
 * findByFile here goes by the ".schem" name alone, unlike WorldEdit, which asks each format to
 * check the file's contents.
 */
object ClipboardFormats {
    /** Null when the file is missing or not a ".schem". */
    fun findByFile(file: File): ClipboardFormat? =
        if (file.isFile && file.name.endsWith(".schem")) SpongeSchematicFormat else null
}
