/*
 * Copies schematic files bundled in the plugin jar into a schematics folder under the plugin's
 * data folder and pastes them into a world through WorldEdit. loadSchematic has to run for a
 * filename before either paste method, since pasting reads only the copied file, not the jar
 * resource. Both public paste methods resolve the same path and hand off to paste, differing only
 * in whether air in the schematic overwrites existing blocks. The owning plugin is looked up by
 * the name NetherOnly on each call.
 */
package net.tordato.netheronly.utils

import com.sk89q.worldedit.WorldEdit
import com.sk89q.worldedit.WorldEditException
import com.sk89q.worldedit.bukkit.BukkitAdapter
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats
import com.sk89q.worldedit.function.operation.Operation
import com.sk89q.worldedit.function.operation.Operations
import com.sk89q.worldedit.math.BlockVector3
import com.sk89q.worldedit.session.ClipboardHolder
import org.apache.commons.io.FileUtils
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.plugin.Plugin
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.logging.Level

class SchematicUtils {
    companion object {
        private const val schematicsPath = "schematics"

        fun loadSchematic(filename: String) {
            val plugin: Plugin = getPlugin() ?: return

            val schematicFolder = File(plugin.dataFolder, schematicsPath)

            if (!schematicFolder.exists()) {
                // Only one folder level is created here; copyInputStreamToFile also creates
                // missing parent folders.
                schematicFolder.mkdir()
            }

            // The resource must exist in the jar under exactly this name, or the !! throws.
            val inputStream: InputStream = plugin.getResource(filename)!!

            // Replaces any copy already in the folder.
            FileUtils.copyInputStreamToFile(inputStream, File(getSchematicFilePath(filename)))
        }

        fun pasteSchematic(filename: String, location: Location) {
            val schematic = File(getSchematicFilePath(filename))

            pasteSchematic(schematic, location)
        }

        private fun pasteSchematic(schematic: File, location: Location) {
            paste(schematic, location, false)
        }

        fun pasteSchematicIgnoreAir(filename: String, location: Location) {
            val schematic = File(getSchematicFilePath(filename))

            pasteSchematicIgnoreAir(schematic, location)
        }

        private fun pasteSchematicIgnoreAir(schematic: File, location: Location) {
            paste(schematic, location, true)
        }

        private fun getSchematicFilePath(filename: String): String {
            val plugin = getPlugin()

            if (plugin != null) {
                return plugin.dataFolder.absolutePath + "/$schematicsPath/$filename"
            }

            // When no plugin is found, callers get a file named None, which paste then tries to
            // read.
            return "None"
        }

        private fun paste(schematic: File, location: Location, ignoreAir: Boolean = false) {
            // The format is picked from the file itself, and the reader and format are null when
            // no format matches. The reader closes the file once read.
            val format: ClipboardFormat? = ClipboardFormats.findByFile(schematic)
            val reader = format?.getReader(FileInputStream(schematic))

            val clipboard = reader?.use { it.read() } ?: run {
                Bukkit.getLogger().log(Level.WARNING, "Could not read the schematic file ${schematic.name}.")
                return
            }

            // A location with no world ends the paste without any log message.
            val world = BukkitAdapter.adapt(location.world ?: return)

            // A limit of -1 puts no cap on how many blocks this edit session may change.
            val editSession = WorldEdit.getInstance().editSessionFactory.getEditSession(world, -1)

            val operation: Operation = ClipboardHolder(clipboard).createPaste(editSession)
                .to(BlockVector3.at(location.x, location.y, location.z))
                .ignoreAirBlocks(ignoreAir)
                .build()

            try {
                Operations.complete(operation)
                // Flushing after the operation completes writes the queued changes to the world.
                editSession.flushSession()
                Bukkit.getLogger().log(Level.INFO, "Done pasting schematic")
            } catch (e: WorldEditException) {
                Bukkit.getLogger().log(Level.WARNING, "Something went wrong when pasting a schematic file.")
                e.printStackTrace()
            }
        }

        private fun getPlugin(): Plugin? {
            return Bukkit.getPluginManager().getPlugin("NetherOnly")
        }
    }
}
